/*
 * Runs bulk e-mail campaigns to CRM contacts, and the SQL lookups that pick those contacts.
 * sendEmail admits a batch only under load limits and creates a batch record. It then hands the
 * work to executor: for each contact it fetches the contact and customer over RPC, writes a detail
 * log row and a main record, links them, and puts an OtherDTO on the static queue. A single
 * consumer started by initThread drains that queue on otherExecutor and writes child rows. When
 * mail is wanted, a sendExecutor task sends each message, sets each log row's status and writes
 * the batch's success and failure totals. queryContactList, querySQL and queryExclude build or run
 * the contact query and drop contacts that have recent records; all storage goes through
 * csFormFieldSecService, with identifiers picked by the static onLine flag.
 */
package com.zalmevel.seconddev.customerservice.email.service;

import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.zalmevel.common.distribution.lock.util.SnowFlakeUtil;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.form.client.service.data.RemoteSimpleDataService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.mc.api.entity.UserEntity;
import com.zalmevel.publishkit.api.util.PublishKitUtil;
import com.zalmevel.seconddev.customerservice.email.FocusSendUtil;
import com.zalmevel.seconddev.customerservice.email.entity.ConditionDTO;
import com.zalmevel.seconddev.customerservice.email.entity.EmailContext;
import com.zalmevel.seconddev.customerservice.email.entity.EmailDTO;
import com.zalmevel.seconddev.customerservice.email.entity.EmailEntity;
import com.zalmevel.seconddev.customerservice.email.entity.EmailVO;
import com.zalmevel.seconddev.customerservice.email.entity.ExcludeDTO;
import com.zalmevel.seconddev.customerservice.email.entity.FieldDTO;
import com.zalmevel.seconddev.customerservice.email.entity.OtherDTO;
import com.zalmevel.seconddev.customerservice.email.entity.QueryCondition;
import com.zalmevel.seconddev.customerservice.email.entity.ResultDTO;
import com.zalmevel.seconddev.customerservice.email.entity.SubFieldDTO;
import com.zalmevel.teams.datamodelclient.datasearch.ExecuteSqlService;
import com.zalmevel.teams.domain.crm.RemoteCustomerService;
import com.zalmevel.teams.domain.crm.SimpleCustomer;
import com.zalmevel.teams.domain.crm.contact.RemoteContactService;
import com.zalmevel.teams.domain.crm.contact.SimpleContact;

import io.netty.util.concurrent.DefaultThreadFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.groovy.util.Maps;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.RedisConnectionFailureException;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Component
public class EmailExtService {

  private static final Logger log = LoggerFactory.getLogger(EmailExtService.class);
  /**
   * Does the actual delivery of one message; it is reached only through the private sendEmail
   * overload further down.
   */
  @Autowired
  private FocusSendUtil focusSendUtil;

  /**
   * Every form read and write in this class goes through this service. Its save returns the new
   * row id, and null is treated as failure wherever the code asserts on it.
   */
  @Autowired
  private CsFormFieldSecService csFormFieldSecService;

  /**
   * RPC lookup that turns each contact id of a batch into a SimpleContact, including its e-mail,
   * user name and owning customer.
   */
  @RpcReference
  private RemoteContactService remoteContactService;

  /**
   * RPC lookup of the full customer, whose name goes into the task name and the mail title.
   */
  @RpcReference
  private RemoteCustomerService remoteCustomerService;

  /**
   * Runs raw SQL text. The callers here read the returned map's "data" entry as a list of row maps
   * keyed by column alias.
   */
  @RpcReference
  private ExecuteSqlService executeSqlService;
  /**
   * Data set executor used only by testDataSetSQL, which passes the SQL Base64-encoded inside an
   * ExecuteSqlEntity.
   */
  @Autowired
  private DataSetService dsSetService;

  @RpcReference(group = "ebuilderform")
  private RemoteSimpleDataService remoteSimpleDataService;

  /**
   * Sends the summary notice to the employee who started a batch, once that batch's totals are
   * known.
   */
  @Autowired
  private MailSendService mailSendService;


  //获取CPU核心数
  private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
  // 核心线程数
  private static final int CORE_POOL_SIZE = CPU_COUNT;
  // 最大线程数
  private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 10;
  // 线程空闲时间
  private static final int KEEP_ALIVE_TIME = 30;

  /**
   * Runs one task per admitted batch, which writes all of that batch's records. With 8 cores it
   * keeps 8 threads and grows to 26 only after its queue of 100 is full. When both are exhausted,
   * CallerRunsPolicy runs the whole batch inside the calling sendEmail thread, so that call does
   * not return until every contact has been processed.
   */
  private static ThreadPoolExecutor executor = new ThreadPoolExecutor(
      CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
      //任务列表
      new LinkedBlockingQueue<>(100),
      //创建线程的方式
      new DefaultThreadFactory("gwm-executor-submit-task"),
      //拒绝策略:由调用线程执行，即运行当前submit的线程
      new ThreadPoolExecutor.CallerRunsPolicy()
  );

  /**
   * Runs the send loop of each batch that asks for mail, 5 to 10 threads over a queue of 1000;
   * overflow again runs in the submitting thread.
   */
  private static ThreadPoolExecutor sendExecutor = new ThreadPoolExecutor(
      5, 10, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
      //任务列表
      new LinkedBlockingQueue<>(1000),
      //创建线程的方式
      new DefaultThreadFactory("gwm-executor-send-email"),
      //拒绝策略:由调用线程执行，即运行当前submit的线程
      new ThreadPoolExecutor.CallerRunsPolicy()
  );

  /**
   * Hosts the endless consumer loop started by initThread, which keeps one of these threads for as
   * long as the process runs.
   */
  private static ThreadPoolExecutor otherExecutor = new ThreadPoolExecutor(
      3, 5, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
      //任务列表
      new LinkedBlockingQueue<>(3000),
      //创建线程的方式
      new DefaultThreadFactory("gwm-executor-insert-table"),
      //拒绝策略:由调用线程执行，即运行当前submit的线程
      new ThreadPoolExecutor.CallerRunsPolicy()
  );

  /**
   * Hand-off between the per-contact loop, which puts, and the consumer, which takes. put blocks
   * the producer once 5000 items wait, and sendEmail refuses new batches once 3000 are waiting.
   */
  private static LinkedBlockingQueue<OtherDTO> queue = new LinkedBlockingQueue<>(5000);

  /**
   * Chooses between the two identifier sets used in every storage call: each ternary on this flag
   * yields the first id when true and the second when false. The shown code never assigns it, so
   * it stays false.
   */
  private static boolean onLine = false;

  /**
   * Starts at -1, so the first admitted batch's incrementAndGet returns 0 and starts the consumer.
   * Every later batch gets 1, 2 and so on, so the consumer is started once per process.
   */
  private static AtomicInteger offSwitch = new AtomicInteger(-1);

  /**
   * Returns "success" once the batch task is queued, before any contact is processed. The real
   * outcome is written to the batch and log records. It returns an exception message if queuing
   * fails, or a busy message when the load limits are exceeded. An exception from saveBatchId is
   * not caught here and reaches the caller.
   */
  public String sendEmail(EmailDTO vo) {

    String csCustomerId = vo.getCsCustomerId();
    String other = vo.getOther();
    String extraFileId = vo.getExtraFileId();
    String contactModeId = vo.getContactModeId();
    String remark = vo.getRemark();
    String startDate = vo.getStartDate();
    String endDate = vo.getEndDate();
    String startTime = vo.getStartTime();
    String endTime = vo.getEndTime();
    List<String> contactIdList = vo.getContacterIdList();
    // Employee and tenant are read in the request thread because the pool threads do not share its
    // context; each worker sets them again on TenantRpcContext before making any RPC call.
    String employeeId = QueryUserUtils.getEmployeeId();
    String tenantKey = QueryUserUtils.getTenantKey();
    EmailEntity email = vo.getEmail();
    String subject = email.getSubject();
    List<String> contactContentIdList = vo.getContactContentIdList();
    log.error(">>>>>>employeeId={}, tenantKey={}", employeeId, tenantKey);
    // Load check inputs. The active threads of both pools count against the caller's maxThread, so
    // with maxThread 20, 12 plus 5 active threads gives 17 and the batch is admitted. Executor
    // backlog and consumer backlog are checked separately.
    int threadNum = executor.getActiveCount() + sendExecutor.getActiveCount();
    int queueSize = executor.getQueue().size();

    //线程数和队列未超限时才允许批量发送
    if (threadNum < vo.getMaxThread() && queueSize <= 100 && queue.size() < 3000) {
      // The batch row is created up front with zero counters and the contact count. Its id is then
      // available both to every detail row and to the error paths that mark the batch as failed.
      String batchId = saveBatchId(subject, contactIdList.size());

      try {

        // Only the first admitted batch starts the consumer; see offSwitch.
        if (offSwitch.incrementAndGet() < 1) {
          initThread(tenantKey, employeeId);
        }

        // Everything below runs on a pool thread. The counters and allEmails it creates are later
        // handed to the send task, which starts only after the per-contact loop has finished
        // filling them.
        executor.execute(() -> {
          try {
            // Sets the tenant and employee for RPC calls made from this pool thread.
            TenantRpcContext.setTargetTenantKey(tenantKey);
            TenantRpcContext.setTargetEmployeeId(employeeId);
            AtomicInteger successCount = new AtomicInteger();
            AtomicInteger failCount = new AtomicInteger();
            List<EmailContext> allEmails = Lists.newArrayList();
            // Fills in the sender on the shared email object once for the whole batch. If the
            // sender lookup throws, the whole batch ends in the outer catch and is marked failed
            // through updateBatchId.
            fillSendEmail(employeeId, email);

            // Contacts are handled one after another. A failure on one contact is recorded and
            // counted, and the loop moves on to the next.
            contactIdList.forEach(r -> {

              // These hold what was learned before a failure. In the catch, whether errorLogRecord
              // and errorRecordId are null tells how far the contact got: no log row, a log row
              // only, or both rows.
              Long errorCustomId = null;
              String errorRecordId = null;
              String errorSenderId = null;
              String errorSederEmail = null;
              String errorContactEmail = null;
              String errorLogRecord = null;

              // One snowflake id per contact ties the main record, the child param row and the
              // consumer's later row together.
              SnowFlakeUtil flowIdInstance = SnowFlakeUtil.getFlowIdInstance();
              long otherId = flowIdInstance.nextId();

              try {
                // A contact id that is not numeric fails here with NumberFormatException, which
                // lands in the per-contact catch like any other failure.
                SimpleContact contact = remoteContactService.get(Long.parseLong(r));
                log.error(">>>>>>contactId={}, contact={}", r, JSON.toJSONString(contact));
                // Spring Assert throws IllegalArgumentException with this message. That message
                // later becomes the failure text stored on the log row.
                Assert.notNull(contact, "not found contact info r=" + r);
                SimpleCustomer customer = contact.getCustomer();
                log.error(">>>>>>customer info={}", JSON.toJSONString(customer));
                Assert.notNull(customer.getId(), "not found customId contactId=" + r);
                errorCustomId = customer.getId();
                errorContactEmail = contact.getEmail();

                SimpleCustomer simpleCustomer = remoteCustomerService.get(customer.getId());
                log.error(">>>>>>simpleCustomer info={}", JSON.toJSONString(simpleCustomer));
                Assert.notNull(simpleCustomer,
                    "not found simpleCustomer info customId=" + customer.getId());

                String customName = simpleCustomer.getName();
                // Subject, customer name and current millis are concatenated; for subject "Report"
                // and customer "Alpha" this gives "ReportAlpha" followed by the millis. The result
                // is stored on the child rows and passed to the sender.
                String taskName = subject + customName + System.currentTimeMillis();
                errorSenderId = email.getSender();
                errorSederEmail = email.getSenderEmail();
                // Detail log row for this contact. Its status starts at 0 when mail will be sent,
                // or 3 when it will not. The send loop later moves it to 1 on success or 2 on
                // failure.
                Map<String, Object> logParam = Maps.of(
                    onLine ? "1614989376357376" : "884947684679933957",
                    batchId,
                    onLine ? "1613081741362177" : "884946928695132185",
                    Objects.nonNull(customer) ? customer.getId() : null,
                    onLine ? "1613081741362178" : "884946928695132186",
                    r,
                    onLine ? "1613081741362179" : "884946675470483502",
                    csCustomerId,
                    onLine ? "1613083128628228" : "884946928695132182",
                    contactModeId,
                    onLine ? "1613084601353217" : "884946928695132183",
                    subject,
                    onLine ? "1613081741362180" : "884946675470483503",
                    email.getSender(),
                    onLine ? "1613081741362181" : "884946628126367847",
                    email.getSenderEmail(),
                    onLine ? "1615117668582400" : "884946628126367848",
                    contact.getEmail(),
                    onLine ? "1613085640492033" : "884947684679933956",
                    vo.isSendEmail() ? 0 : 3
                );
                // The log row is written before the main record. Then a failure after this point
                // can update an existing row instead of creating a second one.
                String logRecordId = csFormFieldSecService.save(
                    onLine ? "1613079673046016" : "884946443357700096",
                    logParam);
                log.error(">>>>>>logRecordId={}", logRecordId);
                Assert.notNull(logRecordId, "cs_record_batch_detail insert fail");
                errorLogRecord = logRecordId;

                // Main record for this contact. Content ids are stored as one comma-joined string,
                // for example ids 7 and 9 become "7,9", and as null when there are none.
                Map<String, Object> param = Maps.of(
                    onLine ? "1575249527178241" : "840784893821862925",
                    subject,
                    onLine ? "1575249527178243" : "840784893821862926",
                    Objects.nonNull(customer) ? customer.getId() : null,
                    onLine ? "1575249527178244" : "840784893821862927",
                    r,
                    onLine ? "1575251700876288" : "840784893821862930",
                    csCustomerId,
                    onLine ? "1575251700876288" : "840784893821862929",
                    employeeId,
                    onLine ? "1575252614710276" : "840784893821862941",
                    extraFileId,
                    onLine ? "1575252614710277" : "855875922958614529",
                    contactModeId,
                    onLine ? "1575254859187201" : "855875922958614528",
                    !CollectionUtils.isEmpty(contactContentIdList) ? String.join(",", contactContentIdList)
                        : null,
                    onLine ? "1595465096233984" : "840784893821862946",
                    otherId,
                    onLine ? "1575254859187202" : "840784893821862933",
                    remark,
                    onLine ? "1575254859187203" : "840784893821862938",
                    other,
                    onLine ? "1575251700876292" : "840784893821862949",
                    startDate,
                    onLine ? "1575252614710273" : "840784893821862950",
                    endDate,
                    onLine ? "1601427753403392" : "840784893821862931",
                    vo.getIsSendEmail(),
                    onLine ? "1575252614710274" : "840784893821862951",
                    startTime,
                    onLine ? "1575252614710275" : "840784893821862952",
                    endTime);
                String recordId = csFormFieldSecService.save(
                    onLine ? "1575249190585345" : "840784893821861933",
                    param);
                log.error(">>>>>>record table insert recordId={}", recordId);
                Assert.notNull(recordId, "record table insert fail param=" + JSON.toJSONString(param));
                errorRecordId = recordId;

                // Links the log row to the main record just created. A null result counts as a
                // failure of this contact even though both rows exist.
                String updateResult = csFormFieldSecService.updateById(
                    onLine ? "1613079673046016" : "884946443357700096",
                    Maps.of("id", logRecordId,
                        onLine ? "1613084601353221" : "884946928695132184",
                        recordId));
                Assert.notNull(updateResult,
                    "update fail recordId=" + recordId + ", logRecordId=" + logRecordId);

                // Only contacts that need mail go to allEmails. Without mail there is nothing left
                // to wait for, so the contact counts as a success right away.
                if (vo.isSendEmail()) {
                  EmailContext emailContext = new EmailContext();
                  emailContext.setEmail(email);
                  emailContext.setLogId(logRecordId);
                  emailContext.setRecordId(recordId);
                  emailContext.setBatchId(batchId);
                  emailContext.setReceiverEmail(contact.getEmail());
                  emailContext.setReceiverName(contact.getUsername());
                  emailContext.setFlag(vo.isFlag());
                  emailContext.setOther(other);
                  emailContext.setCustomName(customName);
                  emailContext.setContactId(r);
                  emailContext.setTaskName(taskName);
                  emailContext.setCustomId(customer.getId().toString());
                  allEmails.add(emailContext);
                } else {
                  successCount.incrementAndGet();
                }
                // Built for every contact that got this far, mail or not. It carries the ids the
                // consumer needs for its child rows.
                OtherDTO dto = new OtherDTO();
                dto.setRecordId(recordId);
                dto.setCustomId(customer.getId().toString());
                dto.setContactId(contact.getId().toString());
                dto.setContentIdList(contactContentIdList);
                dto.setOther(other);
                dto.setOtherId(otherId);
                dto.setTaskName(taskName);
                dto.setLastRecordIdList(vo.getLastRecordIds());
                dto.setCreator(email.getCreater());
                // The param row starts with status "0"; the consumer sets it to "1" or "2". If
                // this save throws, the dto is queued without a batch id and the consumer skips
                // that status update.
                try {
                  String bBatchId = csFormFieldSecService.save(
                      onLine ? "1621602718974976" : "885294937121947659",
                      Maps.of(
                          onLine ? "1621602953331713" : "885295022979153920",
                          recordId,
                          onLine ? "1621602953331714" : "885295052949856263",
                          otherId,
                          onLine ? "1621602953331715" : "885295022979153924",
                          other,
                          onLine ? "1621602953331716" : "885295052949856264",
                          taskName,
                          onLine ? "1621674703717377" : "885299975118389264",
                          batchId,
                          onLine ? "1621602953331717" : "885295022979153922",
                          contact.getId(),
                          onLine ? "1621604040180737" : "885295022979153923",
                          customer.getId(),
                          onLine ? "1621604040180738" : "885295052949856265",
                          email.getCreater(),
                          onLine ? "1621616888382465" : "885295113272336384",
                          "0",
                          onLine ? "1621604040180739" : "885295052949856266",
                          !CollectionUtils.isEmpty(contactContentIdList) ? String.join(",",
                              contactContentIdList) : null,
                          onLine ? "1621604040180740" : "885295113272336385",
                          !CollectionUtils.isEmpty(vo.getLastRecordIds()) ? String.join(",",
                              vo.getLastRecordIds()) : null)
                  );
                  dto.setBatchId(bBatchId);
                } catch (Exception ex2) {
                  log.error(">>>>>>insert batch_param fail ex={}", ex2.getMessage());
                } finally {
                  // In finally so the dto is queued even when the param row failed. put blocks
                  // while the queue is full, and an interrupt there goes to the per-contact catch.
                  queue.put(dto);
                }
              } catch (Exception e) {

                // After a Redis connection failure the thread pauses 500 ms before writing the
                // failure rows, which gives the connection time to come back.
                if (e instanceof RedisConnectionFailureException) {
                  try {
                    TimeUnit.MILLISECONDS.sleep(500);
                  } catch (InterruptedException ex2) {
                    log.error(">>>>>>thread interrupt ex=()--->ex={}", e.getMessage(),
                        ex2.getMessage());
                  }
                }

                log.error(">>>>>>operator fail msg={}", e.getMessage());
                // No log row yet: a new failure row is written with whatever was known, status 2
                // when mail was wanted and 3 otherwise, plus the exception message.
                if (Objects.isNull(errorLogRecord)) {
                  Map<String, Object> logParam = Maps.of(
                      onLine ? "1614989376357376" : "884947684679933957",
                      batchId,
                      onLine ? "1613081741362177" : "884946928695132185",
                      errorCustomId,
                      onLine ? "1613081741362178" : "884946928695132186",
                      r,
                      onLine ? "1613081741362179" : "884946675470483502",
                      csCustomerId,
                      onLine ? "1613083128628228" : "884946928695132182",
                      contactModeId,
                      onLine ? "1613084601353217" : "884946928695132183",
                      subject,
                      onLine ? "1613081741362180" : "884946675470483503",
                      errorSenderId,
                      onLine ? "1613081741362181" : "884946628126367847",
                      errorSederEmail,
                      onLine ? "1615117668582400" : "884946628126367848",
                      errorContactEmail,
                      onLine ? "1613085640492034" : "884946628126367850",
                      e.getMessage(),
                      onLine ? "1613085640492033" : "884947684679933956",
                      vo.isSendEmail() ? 2 : 3
                  );
                  String logRecordId = csFormFieldSecService.save(
                      onLine ? "1613079673046016" : "884946443357700096",
                      logParam);
                  log.error(">>>>>>logRecordId={}", logRecordId);
                } else if (Objects.isNull(errorRecordId)) {
                  csFormFieldSecService.updateById(
                      onLine ? "1613079673046016" : "884946443357700096",
                      Maps.of("id", errorLogRecord,
                          onLine ? "1613085640492033" : "884947684679933956",
                          vo.isSendEmail() ? 2 : 3,
                          onLine ? "1613085640492034" : "884946628126367850",
                          e.getMessage()
                      ));
                } else {
                  if (Objects.nonNull(errorRecordId)) {
                    successCount.incrementAndGet();
                  }
                  csFormFieldSecService.updateById(
                      onLine ? "1613079673046016" : "884946443357700096",
                      Maps.of("id", errorLogRecord,
                          onLine ? "1613084601353221" : "884946928695132184",
                          errorRecordId
                      ));
                }

                // A contact counts as failed only if it never got a main record.
                if (Objects.isNull(errorRecordId)) {
                  failCount.incrementAndGet();
                }
              }
            });
            // The send phase runs apart from this thread, on sendExecutor, after every contact has
            // been recorded.
            if (vo.isSendEmail()) {
              CompletableFuture.runAsync(() -> {
                TenantRpcContext.setTargetEmployeeId(employeeId);
                TenantRpcContext.setTargetTenantKey(tenantKey);
                // Looks up a signature stored for the mail's creator. When the lookup returns null
                // or has no signature field, sign stays null and no signature is appended.
                Map<String, Object> retVal = csFormFieldSecService.getValueByField(
                    onLine ? "1571545527878657" : "878912134627844098",
                    Maps.of(onLine ? "1571547494482945" : "878914329498738694", email.getCreater()));

                // AtomicReference is only a mutable holder here, because the lambda below cannot
                // assign a local variable.
                AtomicReference<String> sign = new AtomicReference<>(null);
                Optional.ofNullable(retVal)
                    .map(e -> e.get(onLine ? "1571547494482944" : "878914329498738693"))
                    .ifPresent(r -> sign.set(r.toString()));

                // Messages go out one at a time, so the shared email object can be changed and
                // restored for each receiver.
                for (EmailContext allEmail : allEmails) {
                  String logId = null;
                  String recordId = null;
                  try {
                    recordId = allEmail.getRecordId();
                    logId = allEmail.getLogId();

                    ResultDTO resultDTO = sendEmail(allEmail.getOther(),
                        allEmail.isFlag(), allEmail.getEmail(), allEmail.getReceiverEmail(),
                        allEmail.getReceiverName(), allEmail.getTaskName(), allEmail.getCustomName(),
                        sign.get());

                    // Only the exact result string "success" counts as sent; any other value is
                    // thrown and handled as a failure below.
                    if ("success".equals(resultDTO.getResult())) {
                      try {
                        String updateResult = csFormFieldSecService.updateById(
                            onLine ? "1613079673046016" : "884946443357700096",
                            Maps.of(
                                "id",
                                logId,
                                onLine ? "1613085640492033" : "884947684679933956",
                                1));
                        // A null result from the status update is turned into an exception. The
                        // catch then retries the same update once and counts a success only if the
                        // retry returns a result.
                        Assert.notNull(updateResult,
                            "update fail logId=" + logId + ",record=" + recordId + ",contact="
                                + allEmail.getContactId());
                        successCount.incrementAndGet();
                      } catch (Exception ex2) {
                        log.error(">>>>>>update fail msg={}", ex2.getMessage());
                        String updateResult = csFormFieldSecService.updateById(
                            onLine ? "1613079673046016" : "884946443357700096",
                            Maps.of(
                                "id",
                                logId,
                                onLine ? "1613085640492033" : "884947684679933956",
                                1
                            ));
                        if (Objects.nonNull(updateResult)) {
                          successCount.incrementAndGet();
                        }
                      }
                    } else {
                      log.error(">>>>>>send email fail msg={}", resultDTO.getResult());
                      // Thrown so that a rejected send shares the failure handling below, which
                      // stores status 2 and the message.
                      throw new RuntimeException("send email fail msg=" + resultDTO.getResult());
                    }
                  } catch (Exception ex2) {
                    log.error(">>>>>>send email fail ex={}", ex2.getMessage());
                    String updateResult = csFormFieldSecService.updateById(
                        onLine ? "1613079673046016" : "884946443357700096",
                        Maps.of(
                            "id",
                            logId,
                            onLine ? "1613085640492033" : "884947684679933956",
                            2,
                            onLine ? "1613085640492034" : "884946628126367850",
                            ex2.getMessage()
                        ));
                    // The failure count rises only if the failure status could be stored, so a
                    // failed send whose update also fails is counted nowhere.
                    if (Objects.nonNull(updateResult)) {
                      failCount.incrementAndGet();
                    }
                  }
                }

                // All contexts share the batch's id, so the first one is enough to find the batch.
                // When no contact reached the send list, this branch writes no totals and sends no
                // notice.
                if (!CollectionUtils.isEmpty(allEmails)) {
                  EmailContext emailContext = allEmails.get(0);
                  Optional.ofNullable(emailContext.getBatchId()).ifPresent(e -> {
                    csFormFieldSecService.updateById(
                        onLine ? "1612690334155777" : "884972208867696640",
                        Maps.of(
                            "id",
                            e,
                            onLine ? "1612707007038465" : "884972277675999235",
                            successCount.get(),
                            onLine ? "1612707007038466" : "884972277675999236",
                            failCount.get()
                        ));

                    // The notice runs on the common ForkJoinPool, since no executor is passed, and
                    // sets the tenant context there again. Receiver and sender are both the
                    // employee who started the batch; the sender name falls back to "admin" when
                    // sendName is empty.
                    CompletableFuture.runAsync(() -> {
                      TenantRpcContext.setTargetTenantKey(tenantKey);
                      TenantRpcContext.setTargetEmployeeId(employeeId);
                      UserEntity receiver = new UserEntity();
                      receiver.setTenantKey(tenantKey);
                      receiver.setEmployeeId(Long.parseLong(employeeId));
                      UserEntity sender = new UserEntity();
                      sender.setTenantKey(tenantKey);
                      sender.setEmployeeId(Long.parseLong(employeeId));
                      String sendName = vo.getEmail().getSendName();
                      sender.setName(!StringUtils.isEmpty(sendName) ? sendName : "admin");
                      String title = "邮件群发消息提醒";
                      // The text reports the counts at this moment, for example "成功发送18条邮件，失败2条,
                      // 点击查看详情!" for 18 sent and 2 failed.
                      String content = "成功发送" + successCount.get() + "条邮件，失败" + failCount.get()
                          + "条, 点击查看详情!";
                      mailSendService.sendMail(receiver,
                          "https://portal.example/sp/ebdfpage/list/884972213305270277", sender,
                          title, content);
                    });
                  });
                }
              }, sendExecutor);
            } else {
              // Without mail every count is final once the loop ends, so the totals are written
              // immediately.
              csFormFieldSecService.updateById(
                  onLine ? "1612690334155777" : "884972208867696640",
                  Maps.of(
                      "id",
                      batchId,
                      onLine ? "1612707007038465" : "884972277675999235",
                      successCount.get(),
                      onLine ? "1612707007038466" : "884972277675999236",
                      failCount.get()
                  ));
            }

          } catch (Exception ex1) {
            // Any failure that escapes the per-contact handling, such as a failed sender lookup,
            // marks the whole batch with the message.
            log.error(">>>>>>insert table error ex5={}", ex1.getMessage());
            updateBatchId(contactIdList.size(), subject, batchId, ex1.getMessage());
          }
        });

        return "success";
      } catch (Exception ex) {
        // Reached if starting the consumer or submitting the task throws. The batch is marked
        // failed and the message is returned to the caller.
        log.error(">>>>>>insert table error ex6={}", ex.getMessage());
        updateBatchId(contactIdList.size(), subject, batchId, ex.getMessage());
        return ex.getMessage();
      }

    } else {
      // The code suffix shows the three load numbers in order, for example "(code=21-3-120)":
      // active threads, executor backlog, consumer backlog.
      log.error(">>>>>>exceeded the maximum number of threads");
      return "有邮件或短信正在批量发送中，为防止系统性能异常，不建议在批量发送邮件或短信后10分钟内进行批量保存操作，请稍后再试!!!(code="
          + threadNum + "-" + queueSize + "-" + queue.size() + ")";
    }
  }

  /**
   * Starts the single consumer. It keeps the tenant and employee of the batch that started it and
   * uses them for every later item. Each failure is caught inside the loop, so the loop keeps
   * taking items.
   */
  private void initThread(String tenantKey, String employeeId) {

    otherExecutor.execute(() -> {
      TenantRpcContext.setTargetTenantKey(tenantKey);
      TenantRpcContext.setTargetEmployeeId(employeeId);
      while (true) {

        OtherDTO dto = null;
        try {
          // Blocks until a producer puts an item.
          dto = queue.take();
          long begin = System.currentTimeMillis();
          log.error(">>>>>>still consumer dto={}", JSON.toJSONString(dto));
          String recordId = dto.getRecordId();
          String taskName = dto.getTaskName();
          String creator = dto.getCreator();
          String contactId = dto.getContactId();
          String customId = dto.getCustomId();
          List<String> contentIdList = dto.getContentIdList();
          String other = dto.getOther();
          Long otherId = dto.getOtherId();
          List<String> lastRecordIdList = dto.getLastRecordIdList();

          // Writes one row per content id, each linking that id to the main record, in a single
          // batchSave. It is skipped when the list or the record id is null.
          Optional.ofNullable(contentIdList)
              .ifPresent(e -> {
                Optional.ofNullable(recordId)
                    .ifPresent(a -> {
                      List<Map<String, Object>> list = Lists.newArrayList();
                      e.forEach(p -> {
                        list.add(
                            Maps.of(onLine ? "1575246447510529" : "855631547947433986",
                                recordId,
                                onLine ? "1575246447510530" : "855631547947433985",
                                p));
                      });
                      csFormFieldSecService.batchSave(
                          onLine ? "1575246006584320" : "855631479236345857",
                          list);
                    });
              });

          // The same pattern for the previous record ids: one row per id, linked to the new main
          // record.
          Optional.ofNullable(lastRecordIdList)
              .ifPresent(e -> {
                Optional.ofNullable(recordId)
                    .ifPresent(a -> {
                      List<Map<String, Object>> list = Lists.newArrayList();
                      e.forEach(p -> {
                        list.add(
                            Maps.of(onLine ? "1575237075862528" : "855628940851953666",
                                recordId,
                                onLine ? "1575237075862529" : "855628940851953667",
                                p));
                      });
                      csFormFieldSecService.batchSave(
                          onLine ? "1575235170075648" : "855628867938172928",
                          list);
                    });
              });

          // Writes one row per contact with task name, record, contact, customer, creator and the
          // fixed value "success".
          String emailSendId = csFormFieldSecService.save(
              onLine ? "1575240231027713" : "878907899852587017",
              Maps.of(
                  onLine ? "1575240600126464" : "878908007189209093",
                  taskName,
                  onLine ? "1575240600126465" : "878908007189209094",
                  recordId,
                  onLine ? "1575240600126466" : "878908007189209095",
                  contactId,
                  onLine ? "1575240600126467" : "878908007189209096",
                  customId,
                  onLine ? "1575240600126468" : "878908007189209097",
                  creator,
                  onLine ? "1575241883583488" : "878908226291261450",
                  "success"
              ));
          log.info(">>>>>>after insert emailSendId={}", emailSendId);

          // Stores the contact's other content under the snowflake id that was also saved on the
          // main record, which lets the two be joined later.
          String vogId = csFormFieldSecService.save(
              onLine ? "1595396182770688" : "860809917079093256",
              Maps.of(
                  onLine ? "1595396951376897" : "860816922120421376",
                  otherId,
                  onLine ? "1595396951376896" : "860810230603317253",
                  other,
                  onLine ? "1595396951376898" : "860810230603317252",
                  otherId
              ));
          log.error(">>>>>>vogId={}", vogId);

          // Marks the param row as done with "1"; nothing is written when its save failed earlier
          // and the dto has no batch id.
          Optional.ofNullable(dto.getBatchId()).ifPresent(paramId -> {
            csFormFieldSecService.updateById(
                onLine ? "1621602718974976" : "885294937121947659",
                Maps.of("id", paramId, onLine ? "1621616888382465" : "885295113272336384",
                    "1"));
          });

        } catch (Exception ex) {
          log.error(">>>>>>operator fail...ex={}", ex.getMessage());
          try {
            Optional.ofNullable(dto.getBatchId()).ifPresent(paramId -> {
              csFormFieldSecService.updateById(
                  onLine ? "1621602718974976" : "885294937121947659",
                  Maps.of("id", paramId, onLine ? "1621616888382465" : "885295113272336384",
                      "2", onLine ? "1621616888382466" : "885295052949856267", ex.getMessage()));
            });
          } catch (Exception e) {
            log.error(">>>>>>update 1621602718974976 table fail...");
          }
        }
      }
    });
  }

  /**
   * Marks a batch as failed. An existing batch gets status "1" and the message. Without an id, a
   * new batch row is created with zero counters, the contact count, status 1 and the message.
   */
  private void updateBatchId(int count, String subject, String batchId, String msg) {
    if (Objects.nonNull(batchId)) {
      csFormFieldSecService.updateById(
          onLine ? "1612690334155777" : "884972208867696640",
          Maps.of(
              "id",
              batchId,
              onLine ? "1612707007038469" : "884972329100427265",
              "1",
              onLine ? "1612707007038468" : "884972329100427264",
              msg
          ));
    } else {
      Map<String, Object> totalMap = Maps.of(
          onLine ? "1613303173874689" : "884972277675999233",
          subject,
          onLine ? "1612707007038465" : "884972277675999235",
          0,
          onLine ? "1612707007038466" : "884972277675999236",
          0,
          onLine ? "1612707007038467" : "884972277675999237",
          0,
          onLine ? "1612707007038468" : "884972329100427264",
          msg,
          onLine ? "1617998107378689" : "884996024548286468",
          count,
          onLine ? "1612707007038469" : "884972329100427265",
          1
      );
      csFormFieldSecService.save(onLine ? "1612690334155777" : "884972208867696640", totalMap);
    }
  }

  /**
   * Prepares and sends one message on the shared EmailEntity. It sets task name and receiver. With
   * flag it builds a greeting from customer and receiver names and turns relative image sources in
   * other into absolute ones. The title is customer name then subject, so "Alpha" and "Report"
   * give "AlphaReport".
   */
  private ResultDTO sendEmail(String other, boolean flag, EmailEntity email, String receiverEmail,
      String receiverName, String taskName, String finalCustomName,
      String sign) {
    String title = finalCustomName + email.getSubject();
    email.setTaskName(taskName);
    email.setReceiverList(receiverEmail);

    if (flag) {
      String newOther = Objects.nonNull(other) ? other
          .replaceAll("src=\"/weaver", "src=\"https://portal.example/weaver") : "";
      String content = "<div>尊敬的" + finalCustomName + "</div><div>"
          + receiverName + "：您好</div><div style='text-indent:2em;'>" + newOther + "</div><br>";
      email.setContent(content);
    }

    // The content before the signature is kept, so it can be put back after sending.
    String varContent = email.getContent();
    if (!StringUtils.isEmpty(sign)) {
      email.setContent(varContent + "<br/>" + sign);
    }

    // Restoring the content right after sending keeps signatures from piling up when the next
    // receiver reuses the same EmailEntity.
    ResultDTO resultDTO = focusSendUtil.send(email, title);
    email.setContent(varContent);

    log.info(">>>>>>async send email={}", JSON.toJSONString(resultDTO));
    return resultDTO;
  }

  /**
   * Creates the batch row with the subject, three zero counters, the contact count and status 0;
   * if the save returns null, Assert throws and sendEmail fails before anything is queued.
   */
  private String saveBatchId(String subject, int count) {

    Map<String, Object> totalMap = Maps.of(
        onLine ? "1613303173874689" : "884972277675999233", subject,
        onLine ? "1612707007038465" : "884972277675999235", 0,
        onLine ? "1612707007038466" : "884972277675999236", 0,
        onLine ? "1612707007038467" : "884972277675999237", 0,
        onLine ? "1617998107378689" : "884996024548286468", count,
        onLine ? "1612707007038469" : "884972329100427265", 0);

    String batchId = csFormFieldSecService.save(
        onLine ? "1612690334155777" : "884972208867696640", totalMap);

    log.info(">>>>>>insert cs_record_batch recordId={}", batchId);
    Assert.notNull(batchId, "cs_record_batch insert fail");
    return batchId;
  }

  /**
   * Runs only when no sender address was supplied. It looks up the sender data stored for the
   * employee and fills address, sender id and display name.
   */
  private void fillSendEmail(String employeeId, EmailEntity email) {

    if (Objects.isNull(email.getSenderEmail())) {
      //根据当前人员查询发件人信息
      try {
        Map<String, Object> senderList = csFormFieldSecService.getValueByField(
            onLine ? "1595516100543489" : "100002760000001003",
            Maps.of(onLine ? "1595516634268672" : "100003720520041806",
                employeeId)
        );

        if (Objects.nonNull(senderList)) {
          log.error(">>>>>>senderList={}", JSON.toJSONString(senderList));

          Object xtzYxEmail = senderList.get(onLine ? "1595516634268674" : "100003720481828640");
          Object fpYxEmail = senderList.get(onLine ? "1595516634268673" : "100003722237298977");
          Object xtzRy = senderList.get(onLine ? "1595516634268672" : "100003720520041806");

          //优先使用复盘邮箱地址，其次使用另一个邮箱，都没有时走系统默认邮箱
          if (Objects.nonNull(fpYxEmail)) {
            email.setSenderEmail(fpYxEmail.toString());
          }
          if (Objects.isNull(email.getSenderEmail())) {
            if (Objects.nonNull(xtzYxEmail)) {
              email.setSenderEmail(xtzYxEmail.toString());
            }
          }
          // Sender id and name come from the first map in the xtzRy list, read by its "name" and
          // "id" keys; any other shape is ignored.
          if (Objects.nonNull(xtzRy)) {
            if (xtzRy instanceof List) {
              List list = (ArrayList) xtzRy;
              if (!CollectionUtils.isEmpty(list)) {
                Object o = list.get(0);
                if (Objects.nonNull(o) && o instanceof Map) {
                  Map<String, Object> map = (Map) o;
                  Object name = map.get("name");
                  Object id = map.get("id");
                  email.setSendName(Objects.nonNull(name) ? name.toString() : null);
                  email.setSender(Objects.nonNull(id) ? id.toString() : null);
                }
              }
            }
          }
        }
      } catch (Exception ex) {
        log.error(">>>>>>buildSenderEmail error msg={}", ex.getMessage());
        // Any lookup error ends the batch here, with the employee id in the message.
        throw new RuntimeException(
            "not found send email info ex=" + ex.getMessage() + " employeeId=" + employeeId);
      }

      // When neither lookup gives an address, a fixed default address and display name are used.
      if (Objects.isNull(email.getSenderEmail())) {
        email.setSenderEmail("cio@mail.example");
        email.setSendName("系统管理员");
      }
    }
  }

  // 只允许逗号分隔的数字id（可带单引号），防止拼接sql注入
  private static String checkIds(String ids) {
    // Allows a comma list of integers, each with an optional minus sign and optional single
    // quotes. "12, '34',-5" passes and "1 or 1=1" throws IllegalArgumentException; null is
    // returned unchanged.
    if (ids != null && !ids.matches("\\s*'?-?\\d+'?\\s*(,\\s*'?-?\\d+'?\\s*)*")) {
      throw new IllegalArgumentException("illegal sql param=" + ids);
    }
    return ids;
  }

  // 转义单引号内的sql字符串值
  private static String escapeSql(String value) {
    // Backslashes are doubled first, then each single quote is doubled, so "a'b" becomes "a''b".
    // value must not be null.
    return value.replace("\\", "\\\\").replace("'", "''");
  }

  /**
   * Returns a list of EmailVO, or the exception message as a String when anything fails, so
   * callers have to check which type they got.
   */
  public Object queryContactList(QueryCondition condition) {

    List<EmailVO> result = new ArrayList<>();

    try {

      String customId = condition.getCustomId();
      String grouper = condition.getGrouper();
      String managerId = condition.getManagerId();
      String used = condition.getUsed();
      String subCompanyId = condition.getSubCompanyId();
      String startDate = condition.getStartDate();
      String endDate = condition.getEndDate();
      String csSender = condition.getHasCsSender();
      String empId = condition.getEmployeeId();
      // Without an explicit employee, the current user is used.
      if (Objects.isNull(empId)) {
        // 当前人员
        empId = QueryUserUtils.getEmployeeId();
      }

      StringBuilder sb = new StringBuilder();

      //初始化sql
      String sql = "SELECT \n"
          + "  ci.id cs_custom_id, \n"
          + "  ci.name cs_custom_name, \n"
          + "  t.id cs_contact_id, \n"
          + "  t.username cs_contact_name, \n"
          + "  rel.kf cs_custom_owner, \n"
          + "  rel.kfname cs_custom_owner_name, \n"
          + "  ci.manager cs_manger_id, \n"
          + "  cus.usestatus cs_use_status, \n"
          + "  rh.leader cs_leader, \n"
          + "  dept.SUBCOMPANYID cs_sub_company \n"
          + "FROM\n"
          + "ec_hr_fusion.contact t \n"
          + "inner JOIN ec_hr_fusion.crm_customercontacter cct on cct.form_data_id = t.form_data_id \n"
          + "  and cct.isneedcontact = 1 and t.email!='' and t.email is not null\n"
          + "inner join \n "
          + " ( "
          + "             \n"
          + "    SELECT \n"
          + "      GROUP_CONCAT(rel.principalid SEPARATOR ',') kf, \n"
          + "      GROUP_CONCAT(em.username SEPARATOR ',') kfname, \n"
          + "      rel.customerid \n"
          + "    FROM \n"
          + "      ec_edcapp.uf_CS_CustomerPrincipal rel \n"
          + "      JOIN eteams.employee em ON em.id = rel.principalid \n"
          + "    WHERE \n"
          + "      rel.is_delete = 0\n"
          + "      and rel.customerid in(\n"
          + "      select customerid from ec_edcapp.uf_CS_CustomerPrincipal where is_delete=false and principalid="
          + checkIds(empId) + "\n"
          + ")\n"
          + "    GROUP BY \n"
          + "      rel.customerid \n"
          + "  ) rel \n"
          + "  ON t.customer = rel.customerid \n"
          + "  LEFT JOIN ec_hr_fusion.customer ci ON ci.id = rel.customerid \n"
          + "  LEFT JOIN ec_edcapp.uf_CustomerUseStatus cus ON cus.cus_id = ci.id \n"
          + "  LEFT JOIN ec_edcapp.uf_RelateHrm rh ON rh.customerid = ci.id \n"
          + "  LEFT JOIN eteams.employee em ON em.id = ci.manager \n"
          + "  LEFT JOIN eteams.department dept ON dept.id = em.department \n"
          + "  where 1008611=1008611 "
          + "and cct.status =1 ";
      sb.append(sql);

      //客户id，多个
      if (Objects.nonNull(customId)) {
        sb.append(" and ci.id in (");
        sb.append(checkIds(customId));
        sb.append(")");
      }

      //客户组长id，考虑多个组员
      if (Objects.nonNull(grouper)) {
        sb.append(" and rh.leader in (");
        sb.append(checkIds(grouper));
        sb.append(")");
      }

      //客户经理id，多个客户经理
      if (Objects.nonNull(managerId)) {
        sb.append(" and ci.manager in (");
        sb.append(checkIds(managerId));
        sb.append(")");
      }

      //是否在用
      if (Objects.nonNull(used)) {
        sb.append(" and cus.usestatus = ");
        sb.append(checkIds(used));
      }

      //分部，可能多个分部
      if (Objects.nonNull(subCompanyId)) {
        sb.append(" and dept.SUBCOMPANYID in (");
        sb.append(checkIds(subCompanyId));
        sb.append(")");
      }

      // Newest customers first, then newest contacts, at most 1000 rows.
      sb.append("  order by ci.CREATE_TIME desc, t.CREATE_TIME desc limit 1000");
      log.error(">>>>>>build sql is={}", sb);
      Map<String, Object> resultMap = executeSqlService.executeSql(sb.toString());
      log.error(">>>>>>resultMap is={}", JSON.toJSONString(resultMap));
      log.error(">>>>>>invoke executeSql resultMap={}", JSON.toJSONString(resultMap));

      // Contacts that have a record created within the past year, narrowed by the date and kffzr
      // filters below; the dates are quoted and escaped.
      String excludeSql = "SELECT khlxr cs_contact_id from ec_edcapp.uf_khlxjl_10_6 "
          + "WHERE khlxr is not null "
          + "and DATE_SUB(CURDATE(), INTERVAL 1 YEAR) <= CREATE_TIME ";
      StringBuilder sqlBuilder = new StringBuilder();
      sqlBuilder.append(excludeSql);
      if (Objects.nonNull(startDate)) {
        sqlBuilder.append(" and startdate >= ");
        sqlBuilder.append("'");
        sqlBuilder.append(escapeSql(startDate));
        sqlBuilder.append("'");
      }

      if (Objects.nonNull(endDate)) {
        sqlBuilder.append(" and enddate <= ");
        sqlBuilder.append("'");
        sqlBuilder.append(escapeSql(endDate));
        sqlBuilder.append("'");
      }

      if (Objects.nonNull(csSender)) {
        sqlBuilder.append(" and kffzr in(");
        sqlBuilder.append(checkIds(csSender));
        sqlBuilder.append(")");
      }

      sqlBuilder.append(" limit 1000");
      log.error(">>>>>>build exclude sql={}", sqlBuilder);

      Set<String> excludeContactIds = new HashSet<>();

      // The exclusion query runs only when at least one of the three filters is given; otherwise
      // no contact is excluded.
      if (Objects.nonNull(csSender) || Objects.nonNull(startDate) || Objects.nonNull(endDate)) {
        Map<String, Object> excludeMap = executeSqlService.executeSql(sqlBuilder.toString());
        log.error(">>>>>>excludeMap is={}", JSON.toJSONString(excludeMap));

        Optional.ofNullable(excludeMap).map(e -> e.get("data")).ifPresent(data -> {
          if (data instanceof List) {
            List<Map> list = (ArrayList) data;
            list.forEach(e -> {
              Object contactId = e.get("cs_contact_id");
              // Ids are compared as strings, so a numeric 5 from either query becomes "5" and the
              // two sides still match.
              excludeContactIds.add(contactId + "");
            });
          }
        });
        log.error(">>>>>>need excludeContactIds={}", JSON.toJSONString(excludeContactIds));
      }
      // Keeps each row whose contact is not excluded and maps its column aliases onto EmailVO. A
      // missing or non-list data entry gives an empty list.
      return Optional.ofNullable(resultMap).map(r -> r.get("data"))
          .map(data -> {

            if (data instanceof List) {
              log.error(">>>>>>data result={}", JSON.toJSONString(data));
              List<Map> list = (ArrayList) data;
              list.forEach(e -> {
                Object contactId = e.get("cs_contact_id");
                if (!excludeContactIds.contains(contactId + "")) {
                  result.add(EmailVO.builder()
                      .customId(e.get("cs_custom_id"))
                      .customName(e.get("cs_custom_name"))
                      .contactId(contactId)
                      .contactName(e.get("cs_contact_name"))
                      .csCustomId(e.get("cs_custom_owner"))
                      .csCustomName(e.get("cs_custom_owner_name"))
                      .leader(e.get("cs_leader"))
                      .csMangerId(e.get("cs_manger_id"))
                      .subCompany(e.get("cs_sub_company"))
                      .useStatus(e.get("cs_use_status")).build());
                }

              });
              log.error(">>>>>>final result={}", JSON.toJSONString(list));
            }
            return result;
          }).orElse(new ArrayList<>());
    } catch (Exception ex) {
      log.error(">>>>>>error queryContactList msg={}", ex.getMessage());
      return ex.getMessage();
    }
  }

  /**
   * Wraps each comma-separated part in single quotes: "3,4" becomes "'3','4'". Spaces are kept
   * inside the quotes, so "3, 4" becomes "'3',' 4'".
   */
  private static String buildLeaderParam(String str) {
    String[] split = str.split(",");
    List<String> list = new ArrayList<>();
    Arrays.asList(split).forEach(e -> {
      String item = "'" + e + "'";
      list.add(item);
    });

    return String.join(",", list);
  }

  /**
   * Builds the same two statements as queryContactList without running them and returns both
   * joined by "===>". Here leader ids are quoted through buildLeaderParam and the main statement
   * has no ordering.
   */
  public Object querySQL(QueryCondition condition) {
    String customId = condition.getCustomId();
    String grouper = condition.getGrouper();
    String managerId = condition.getManagerId();
    String used = condition.getUsed();
    String subCompanyId = condition.getSubCompanyId();
    String startDate = condition.getStartDate();
    String endDate = condition.getEndDate();
    String csSender = condition.getHasCsSender();
    String empId = condition.getEmployeeId();
    if (Objects.isNull(empId)) {
      empId = QueryUserUtils.getEmployeeId();
    }

    StringBuilder sb = new StringBuilder();

    //初始化sql
    String sql = "SELECT \n"
        + "  ci.id cs_custom_id, \n"
        + "  ci.name cs_custom_name, \n"
        + "  t.id cs_contact_id, \n"
        + "  t.username cs_contact_name, \n"
        + "  rel.kf cs_custom_owner, \n"
        + "  rel.kfname cs_custom_owner_name, \n"
        + "  ci.manager cs_manger_id, \n"
        + "  cus.usestatus cs_use_status, \n"
        + "  rh.leader cs_leader, \n"
        + "  dept.SUBCOMPANYID cs_sub_company \n"
        + "FROM\n"
        + "ec_hr_fusion.contact t \n"
        + "inner JOIN ec_hr_fusion.crm_customercontacter cct on cct.form_data_id = t.form_data_id \n"
        + "  and cct.isneedcontact = 1 and t.email!='' and t.email is not null\n"
        + "inner join \n "
        + " ( "
        + "             \n"
        + "    SELECT \n"
        + "      GROUP_CONCAT(rel.principalid SEPARATOR ',') kf, \n"
        + "      GROUP_CONCAT(em.username SEPARATOR ',') kfname, \n"
        + "      rel.customerid \n"
        + "    FROM \n"
        + "      ec_edcapp.uf_CS_CustomerPrincipal rel \n"
        + "      JOIN eteams.employee em ON em.id = rel.principalid \n"
        + "    WHERE \n"
        + "      rel.is_delete = 0\n"
        + "      and rel.customerid in(\n"
        + "      select customerid from ec_edcapp.uf_CS_CustomerPrincipal where is_delete=false and principalid="
        + empId + "\n"
        + ")\n"
        + "    GROUP BY \n"
        + "      rel.customerid \n"
        + "  ) rel \n"
        + "  ON t.customer = rel.customerid \n"
        + "  LEFT JOIN ec_hr_fusion.customer ci ON ci.id = rel.customerid \n"
        + "  LEFT JOIN ec_edcapp.uf_CustomerUseStatus cus ON cus.cus_id = ci.id \n"
        + "  LEFT JOIN ec_edcapp.uf_RelateHrm rh ON rh.customerid = ci.id \n"
        + "  LEFT JOIN eteams.employee em ON em.id = ci.manager \n"
        + "  LEFT JOIN eteams.department dept ON dept.id = em.department \n"
        + "  where 1008611=1008611 "
        + "and cct.status =1 ";
    sb.append(sql);

    //客户id，多个
    if (Objects.nonNull(customId)) {
      sb.append(" and ci.id in (");
      sb.append(customId);
      sb.append(")");
    }

    //客户组长id，考虑多个组员
    if (Objects.nonNull(grouper)) {
      sb.append(" and rh.leader in (");
      sb.append(buildLeaderParam(grouper));
      sb.append(")");
    }

    //客户经理id，多个客户经理
    if (Objects.nonNull(managerId)) {
      sb.append(" and ci.manager in (");
      sb.append(managerId);
      sb.append(")");
    }

    //是否在用
    if (Objects.nonNull(used)) {
      sb.append(" and cus.usestatus = ");
      sb.append(used);
    }

    //分部，可能多个分部
    if (Objects.nonNull(subCompanyId)) {
      sb.append(" and dept.SUBCOMPANYID in (");
      sb.append(subCompanyId);
      sb.append(")");
    }

    sb.append(" limit 1000");
    log.error(">>>>>>build sql is={}", sb);

    String excludeSql = "SELECT khlxr cs_contact_id from ec_edcapp.uf_khlxjl_10_6 "
        + "WHERE khlxr is not null "
        + "and DATE_SUB(CURDATE(), INTERVAL 1 YEAR) <= CREATE_TIME ";
    StringBuilder sqlBuilder = new StringBuilder();
    sqlBuilder.append(excludeSql);
    if (Objects.nonNull(startDate)) {
      sqlBuilder.append(" and startdate >= ");
      sqlBuilder.append("'");
      sqlBuilder.append(startDate);
      sqlBuilder.append("'");
    }

    if (Objects.nonNull(endDate)) {
      sqlBuilder.append(" and enddate <= ");
      sqlBuilder.append("'");
      sqlBuilder.append(endDate);
      sqlBuilder.append("'");
    }

    if (Objects.nonNull(csSender)) {
      sqlBuilder.append(" and kffzr in(");
      sqlBuilder.append(csSender);
      sqlBuilder.append(")");
    }

    sqlBuilder.append(" limit 1000");
    log.error(">>>>>>build exclude sql={}", sqlBuilder);
    return sb + "===>" + sqlBuilder;
  }

  /**
   * Runs the text carried in the customId field. Only text that starts with "select" after
   * trimming, in any case, and contains no semicolon is run; anything else ends with the rejection
   * message returned.
   */
  public Object executeSQL(QueryCondition condition) {

    try {
      String sql = condition.getCustomId();
      if (sql == null || !sql.trim().toLowerCase().startsWith("select") || sql.contains(";")) {
        throw new IllegalArgumentException("illegal sql param=" + sql);
      }
      Map<String, Object> resultMap = executeSqlService.executeSql(sql);
      log.error(">>>>>>resultMap is={}", JSON.toJSONString(resultMap));
      return resultMap;
    } catch (Exception ex) {
      log.error(">>>>>>executeSqlService.executeSql={}", ex.getMessage());
      return ex.getMessage();
    }
  }

  /**
   * The SQL goes to the data set service Base64-encoded, with a fixed group id, the parsed group
   * key and source type LOGIC. The same select check as executeSQL runs before the call, and any
   * error comes back as its message.
   */
  public Object testDataSetSQL(ExecuteSqlEntity condition) {

    ExecuteSqlEntity entity = new ExecuteSqlEntity();
    entity.setSql(Base64.encode(condition.getSql()));
    entity.setTableId(condition.getTableId());
    entity.setGroupId("weaver-ebuilder-form-service");
    String groupKey = PublishKitUtil.parseGroupKey(condition.getGroupKey());
    entity.setGroupKey(groupKey);
    entity.setSourceType(SourceType.LOGIC);

    try {
      String sql = condition.getSql();
      if (sql == null || !sql.trim().toLowerCase().startsWith("select") || sql.contains(";")) {
        throw new IllegalArgumentException("illegal sql param=" + sql);
      }
      return dsSetService.executeSql(entity);
    } catch (Exception ex) {
      log.error(">>>>>>data set executeSql ex={}", ex.getMessage());
      return ex.getMessage();
    }
  }

  /**
   * The return value depends on the input. With filters and needDeal false, the raw query list
   * comes back. With a resultMap, its rows minus the excluded contacts come back. With filters but
   * no resultMap, the query list comes back. With neither, the result is null.
   */
  public Object queryExclude(ExcludeDTO condition) {

    Object finaResult = null;
    String startDate = condition.getStartDate();
    String endDate = condition.getEndDate();
    String csSender = condition.getHasCsSender();
    Map<String, Object> resultMap = condition.getResultMap();

    // Each given filter becomes one condition: kffzr "in" the sender list, startdate "gtAndEq",
    // enddate "ltAndEq".
    List<ConditionDTO> params = Lists.newArrayList();
    if (Objects.nonNull(csSender)) {
      params.add(ConditionDTO.builder().columnName("kffzr").compareType("in").value(csSender)
          .build());
    }

    if (Objects.nonNull(startDate)) {
      params.add(
          ConditionDTO.builder().columnName("startdate").compareType("gtAndEq").value(startDate)
              .build());
    }

    if (Objects.nonNull(endDate)) {
      params.add(
          ConditionDTO.builder().columnName("enddate").compareType("ltAndEq").value(endDate)
              .build());
    }

    Set<String> excludeContactIds = new HashSet<>();

    if (!CollectionUtils.isEmpty(params)) {
      log.error(">>>>>>getValueComplexByCondition param={}", JSON.toJSONString(params));

      List<Map<String, FieldDTO>> queryList = csFormFieldSecService.getValueComplexByCondition(
          "840784893821861933",
          params, 1);

      if (!condition.isNeedDeal()) {
        return queryList;
      }
      log.error(">>>>>>queryList is={}", JSON.toJSONString(queryList));

      finaResult = queryList;
      // Only the first entry of each row's khlxr special values is taken as the contact id to
      // exclude.
      Optional.ofNullable(queryList).ifPresent(e -> e.forEach(k -> {
        Optional.ofNullable(k.get("khlxr")).ifPresent(r -> {
          List<SubFieldDTO> valList = r.getSpecialVal();
          if (!CollectionUtils.isEmpty(valList)) {
            Optional.ofNullable(valList.get(0)).ifPresent(q -> {
              excludeContactIds.add(q.getId());
            });
          }
        });
      }));

      log.error(">>>>>>need excludeContactIds={}", JSON.toJSONString(excludeContactIds));
    }

    if (Objects.nonNull(resultMap)) {
      List<EmailVO> result = Lists.newArrayList();
      // resultMap must hold a "data" entry; without it Optional.get throws NoSuchElementException.
      // Filtering matches queryContactList, with contact ids compared as strings.
      return Optional.ofNullable(resultMap).map(r -> r.get("data"))
          .map(data -> {

            if (data instanceof List) {
              log.error(">>>>>>data result={}", JSON.toJSONString(data));
              List<Map> list = (ArrayList) data;
              list.forEach(e -> {
                log.error(">>>>>>map result={}", JSON.toJSONString(e));
                Object contactId = e.get("cs_contact_id");
                if (!excludeContactIds.contains(contactId + "")) {
                  result.add(EmailVO.builder()
                      .customId(e.get("cs_custom_id"))
                      .customName(e.get("cs_custom_name"))
                      .contactId(contactId)
                      .contactName(e.get("cs_contact_name"))
                      .csCustomId(e.get("cs_custom_owner"))
                      .csCustomName(e.get("cs_custom_owner_name"))
                      .leader(e.get("cs_leader"))
                      .csMangerId(e.get("cs_manger_id"))
                      .subCompany(e.get("cs_sub_company"))
                      .useStatus(e.get("cs_use_status")).build());
                }

              });
              log.error(">>>>>>final result={}", JSON.toJSONString(list));
            }
            return result;
          }).get();
    }

    return finaResult;
  }

  /**
   * Reads the dxwb_fqrm value of the first record found for the mail's creator. Any error,
   * including an empty result, is ignored and "" is returned.
   */
  public String resolveImg(EmailDTO entity) {
    EmailEntity email = entity.getEmail();
    AtomicReference<String> value = new AtomicReference<>("");
    try {
      List<Map<String, FieldDTO>> retVal = csFormFieldSecService.getValueByCondition(
          String.valueOf(1571545527878657L),
          Maps.of("creater",
              email.getCreater()));

      Optional.ofNullable(retVal.get(0)).map(e1 -> e1.get("dxwb_fqrm"))
          .ifPresent(e1 -> {
            Object v = e1.getValue();
            value.set(v.toString());
          });
    } catch (Exception e) {
    }
    return value.get();
  }

  /**
   * Snapshot of active threads and backlog for the three pools and the consumer queue. The parts
   * are appended with no separator, for example "...size=0executor activeCount = 1...".
   */
  public String queryCurrentThreadInfo() {

    StringBuilder sb = new StringBuilder();
    int sendActiveCount = sendExecutor.getActiveCount();
    int sendQueueSize = sendExecutor.getQueue().size();

    int activeCount = executor.getActiveCount();
    int queueSize = executor.getQueue().size();

    int otherActiveCount = otherExecutor.getActiveCount();
    int otherQueueSize = otherExecutor.getQueue().size();

    int taskQueueSize = queue.size();
    sb.append("sendExecutor activeCount = " + sendActiveCount + ",size=" + sendQueueSize);
    sb.append("executor activeCount = " + activeCount + ",size=" + queueSize);
    sb.append("otherExecutor activeCount = " + otherActiveCount + ",size=" + otherQueueSize);
    sb.append("queue activeCount = " + taskQueueSize);
    return sb.toString();
  }
}
