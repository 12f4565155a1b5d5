package com.zalmevel.seconddev.cm.exception;

import com.zalmevel.common.base.entity.result.WeaResult;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 自定义异常处理
 */
@Slf4j
@RestControllerAdvice
public class CmExceptionHandler {
    private Logger logger = LoggerFactory.getLogger(getClass());

    @ExceptionHandler(value = Exception.class)
    public WeaResult handleException(Exception e, HttpServletRequest request){
        logger.error("{}", e);
        // Every exception of any type is turned into a failed WeaResult whose message is the
        // exception's message (the stack trace stays in the server log), so clients get a result
        // body instead of an error page.
        return WeaResult.fail(e.getMessage());

    }

}
