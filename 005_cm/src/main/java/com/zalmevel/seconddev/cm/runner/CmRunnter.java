/*
 * Runs once at application startup through Spring's CommandLineRunner hook, filling CmFieldCache
 * via its init method and logging how long that took, first as total seconds and then as the
 * StopWatch's task table.
 */
package com.zalmevel.seconddev.cm.runner;

import com.zalmevel.seconddev.cm.cache.CmFieldCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;
import org.springframework.util.StopWatch;

@Component
public class CmRunnter implements CommandLineRunner {
    private static final Logger log = LoggerFactory.getLogger(CmRunnter.class);
    @Autowired
    CmFieldCache cmFieldCache;


    /**
     * desc <p>run</p>
     *
     * @param args 启动参数
     * @throws Exception 异常
     */
    @Override
    public void run(String... args) throws Exception {
        //计时器
        StopWatch stopWatch = new StopWatch("init cm data");
        stopWatch.start();

        //初始化缓存，此处可添加需要缓存的内容
        cmFieldCache.init();


        stopWatch.stop();
        log.info("consumer:{} s",stopWatch.getTotalTimeSeconds());
        // prettyPrint lists the one unnamed task started above under the watch name "init cm
        // data".
        String s = stopWatch.prettyPrint();
        log.info("{}",s);
    }
}
