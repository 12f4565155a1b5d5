/*
 * Tests the feishu actions and crons through the host's ESB route against the chat stub. Two chat
 * users are stored once. Before each test, employees 44001 to 44003 are written again; 44003
 * matches no chat user. kept reads back what the stub recorded, so each test checks both the
 * action's answer and what reached the stub. Times are compared after the stub's epoch seconds are
 * turned into local time in the part's configured zone.
 */
package com.zalmevel.seconddev.chapanda;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.feishu.constant.Constants;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;
import com.zalmevel.file.ud.api.FileUploadService;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestTemplate;

import java.time.Instant;
import java.time.ZoneId;

import static org.assertj.core.api.Assertions.assertThat;

/** The feishu jobs against the chat stub; employees 44001 (Li) and 44002 (Wang) have chat users. */
class FeishuJobsTest extends ChapandaHostTest {

    /**
     * Puts image files into the host's file store for the avatar tests.
     */
    @Autowired
    private FileUploadService fileUploadService;

    @BeforeAll
    static void chatUsers() {
        // The ou_, u_ and on_ prefixes let the assertions tell whether the part sent an open_id or
        // a union_id.
        store(FEISHU, "/_data/users", "{\"open_id\":\"ou_44001\",\"user_id\":\"u_44001\",\"union_id\":\"on_44001\",\"mobile\":\"13900044001\",\"email\":\"li@tea.example\"}");
        store(FEISHU, "/_data/users", "{\"open_id\":\"ou_44002\",\"user_id\":\"u_44002\",\"union_id\":\"on_44002\",\"mobile\":\"13900044002\",\"email\":\"wang@tea.example\"}");
    }

    @BeforeEach
    void employees() {
        // Delete-then-insert lets every test start with the same three employee rows.
        jdbc.update("delete from employee where id in (44001, 44002, 44003)");
        jdbc.update("insert into employee (id, username, name, mobile, email, tenant_key, delete_type) values "
                + "(44001, 'li', 'Li', '13900044001', 'li@tea.example', ?, 0), (44002, 'wang', 'Wang', '13900044002', 'wang@tea.example', ?, 0),"
                + "(44003, 'zhao', 'Zhao', '13900044003', 'zhao@tea.example', ?, 0)", TENANT, TENANT, TENANT);
    }

    private static JSONArray kept(String kind) {
        // Reads the stub's recorded list of one kind, such as messages, events, timeoff, approval
        // or bot.
        return JSONArray.parseArray(new RestTemplate().getForObject(FEISHU + "/_data/" + kind, String.class));
    }

    /** Epoch seconds as the local time in the zone that the part sends (chapanda.feishu.time-zone). */
    private static String inPartZone(String seconds) {
        // The configured zone is used so that an input such as "2026-12-20 08:30" compares as
        // "2026-12-20T08:30" whatever zone the test machine uses.
        return Instant.ofEpochSecond(Long.parseLong(seconds)).atZone(ZoneId.of(Constants.timeZone)).toLocalDateTime().toString();
    }

    @Test
    void sendMessageTxtReachesTheEmployeesChatUserOnly() throws Exception {
        // The content is itself a JSON string, escaped inside the request JSON.
        JSONObject sent = esb("Esb2FeishuSendMessageTxtAction", "{\"content\":\"{\\\"text\\\":\\\"hello 44001\\\"}\",\"receiveId\":\"44001\"}");
        String messageId = sent.getJSONObject("data").getString("message_id");
        // The recorded message must be addressed to the open_id ou_44001, not to the employee id.
        assertThat(kept("messages").toJavaList(JSONObject.class)).anyMatch(m -> m.getString("id").equals(messageId)
                && m.getString("receive_id").equals("ou_44001") && m.getString("content").contains("hello 44001"));
        // An employee that does not exist (44999) and one with no chat user (44003) both end with
        // the same message.
        assertThat(esb("Esb2FeishuSendMessageTxtAction", "{\"content\":\"x\",\"receiveId\":\"44999\"}").getString("msg")).isEqualTo("openId is null");
        assertThat(esb("Esb2FeishuSendMessageTxtAction", "{\"content\":\"x\",\"receiveId\":\"44003\"}").getString("msg")).isEqualTo("openId is null");
    }

    @Test
    void calendarEventIsCreatedUpdatedAndCancelledOnce() throws Exception {
        // The stub answers a fixed primary calendar id.
        assertThat(esb("Esb2FeishuCalendarsPrimaryAction", "{}").getJSONObject("data").getString("calendarId")).isEqualTo("cal_chapanda-app");
        // The start date has no seconds and the end date has them; the start must still be
        // recorded as 08:30.
        JSONObject created = esb("Esb2FeishuCalendarsEventsAction", "{\"summary\":\"Trip\",\"description\":\"to Chengdu\",\"start_date\":\"2026-12-20 08:30\","
                + "\"end_date\":\"2026-12-21 18:00:00\",\"employee_id\":\"44001\",\"dataid\":\"7\"}").getJSONObject("data");
        // The creation answer carries the union_id as openId.
        assertThat(created.getString("openId")).isEqualTo("on_44001");
        String eventId = created.getString("event_id");
        String calendarId = created.getString("calendarId");
        // Checks the stub's first recorded event.
        assertThat(inPartZone(kept("events").getJSONObject(0).getJSONObject("start_time").getString("timestamp"))).isEqualTo("2026-12-20T08:30");
        // An input that already carries an attendee_id is refused as an event that already exists.
        assertThat(esb("Esb2FeishuCalendarsEventsAction", "{\"attendee_id\":\"a\"}").getString("msg")).isEqualTo("日程已创建,无法新建日程");
        // An unknown employee fails with the message for a failed user lookup.
        assertThat(esb("Esb2FeishuCalendarsEventsAction", "{\"summary\":\"Trip\",\"start_date\":\"2026-12-20 09:00:00\",\"end_date\":\"2026-12-21 18:00:00\",\"employee_id\":\"44999\"}")
                .getString("msg")).isEqualTo("获取飞书的人员信息失败");

        // The update is addressed by the openId, calendarId and eventId from the creation answer.
        JSONObject updated = esb("Esb2FeishuCalendarsUpdateAction", "{\"summary\":\"Trip 2\",\"start_date\":\"2026-12-20 10:00:00\",\"end_date\":\"2026-12-21 18:00:00\","
                + "\"openId\":\"on_44001\",\"calendarId\":\"" + calendarId + "\",\"eventId\":\"" + eventId + "\"}");
        assertThat(updated.getJSONObject("data").getString("update_event_id")).isEqualTo(eventId);
        assertThat(kept("events").getJSONObject(0).getString("summary")).isEqualTo("Trip 2");
        assertThat(inPartZone(kept("events").getJSONObject(0).getJSONObject("start_time").getString("timestamp"))).isEqualTo("2026-12-20T10:00");

        String cancel = "{\"calendar_id\":\"" + calendarId + "\",\"event_id\":\"" + eventId + "\",\"dataid\":\"7\"}";
        // The first cancel succeeds and the same cancel again fails; input with datacode "0"
        // answers the already-deleted message.
        assertThat(esb("Esb2FeishuCalendarsCancelAction", cancel).getBoolean("status")).isTrue();
        assertThat(esb("Esb2FeishuCalendarsCancelAction", cancel).getString("msg")).isEqualTo("飞书日程取消失败");
        assertThat(esb("Esb2FeishuCalendarsCancelAction", "{\"datacode\":\"0\"}").getString("msg")).isEqualTo("飞书日程已删除");
    }

    @Test
    void timeOffIsCreatedForTheEmployeeAndDeletedOnce() throws Exception {
        // The type field is set to "timestamp".
        JSONObject created = esb("Esb2FeishuCreateCalendarsTimeoffAction", "{\"title\":\"Leave\",\"description\":\"annual\",\"start_date\":\"2026-12-22 09:00:00\","
                + "\"end_date\":\"2026-12-22 18:00:00\",\"employee_id\":\"44002\",\"type\":\"timestamp\",\"dataid\":\"8\"}").getJSONObject("data");
        String timeoffId = created.getString("timeoffEventId");
        // The time-off entry is stored against the union_id on_44002, and its start is 09:00 in
        // the part's zone.
        assertThat(kept("timeoff").toJavaList(JSONObject.class)).anyMatch(t -> t.getString("id").equals(timeoffId) && t.getString("user_id").equals("on_44002")
                && inPartZone(t.getString("start_time")).equals("2026-12-22T09:00"));
        // An input that already carries a timeoffEventId is refused.
        assertThat(esb("Esb2FeishuCreateCalendarsTimeoffAction", "{\"timeoffEventId\":\"x\"}").getString("msg")).isEqualTo("请假日程已创建，无法新建请假日程");
        String delete = "{\"timeoff_event_id\":\"" + timeoffId + "\",\"dataid\":\"8\"}";
        // The first delete answers datacode "0", and repeating it fails.
        assertThat(esb("Esb2FeishuDeleteCalendarsTimeoffAction", delete).getJSONObject("data").getString("datacode")).isEqualTo("0");
        assertThat(esb("Esb2FeishuDeleteCalendarsTimeoffAction", delete).getString("msg")).isEqualTo("请假日历删除失败");
    }

    @Test
    void sendTodoPutsTheRequestInTheOperatorsApprovalList() throws Exception {
        // The degree row maps level 44 to the name Urgent; the recorded instance must contain that
        // name, so the part looks the degree up.
        jdbc.update("delete from uf_workflow_degree where level_key = '44'");
        jdbc.update("insert into uf_workflow_degree (level_key, name, tenant_key) values ('44', 'Urgent', ?)", TENANT);
        esb("Esb2FeishuSendTodoAction", "{\"requestid\":\"44100\",\"createTime\":\"2026-12-12T10:00:00\",\"requestName\":\"Leave of Li\",\"nodeId\":\"3\","
                + "\"nodeName\":\"Approve\",\"degree\":\"44\",\"operatorid\":\"44002\",\"mobileurl\":\"/m/44100\",\"pcurl\":\"/pc/44100\",\"creatorid\":\"44001\","
                + "\"msgType\":\"0\",\"recepttime\":\"2026-12-12T10:00:00\",\"cid\":\"1\"}");
        // The instance is found by instance_id, which carries the requestid.
        JSONObject instance = kept("approval").toJavaList(JSONObject.class).stream().filter(i -> "44100".equals(i.getString("instance_id"))).findFirst().get();
        // The creator's open_id goes on the instance and the operator's on its first task.
        assertThat(instance.getString("open_id")).isEqualTo("ou_44001");
        assertThat(instance.getJSONArray("task_list").getJSONObject(0).getString("open_id")).isEqualTo("ou_44002");
        assertThat(instance.getString("status")).isEqualTo("PENDING");
        assertThat(instance.toJSONString()).contains("Urgent");
    }

    @Test
    void botTodoIsSentThenUpdatedThroughTheStoredMessageId() throws Exception {
        JSONObject sent = esb("Esb2FeishuBotCreateTodoAction", "{\"requestid\":\"44200\",\"requestName\":\"Buy tea\",\"creatorid\":\"44001\",\"senderid\":\"44001\","
                + "\"operatorid\":\"44002\",\"msgType\":\"0\",\"nodeid\":\"5\",\"pcurl\":\"/pc\",\"mobileurl\":\"/m\"}").getJSONObject("data");
        String messageId = sent.getString("messageid");
        assertThat(messageId).isNotBlank();
        // The test writes the bot-message row itself, so the update action finds the message id by
        // requestid, nodeid and operatorid.
        jdbc.update("delete from uf_feishu_bot_message where requestid = '44200'");
        jdbc.update("insert into uf_feishu_bot_message (requestid, nodeid, operatorid, message_id, tenant_key) values ('44200', '5', '44002', ?, ?)", messageId, TENANT);
        JSONObject updated = esb("Esb2FeishuBotUpdateTodoAction", "{\"requestid\":\"44200\",\"requestName\":\"Buy tea\",\"nodeid\":\"5\",\"operatorid\":\"44002\",\"msgType\":\"1\"}");
        assertThat(updated.getJSONObject("data").getString("updatemessageid")).isEqualTo(messageId);
        // An unknown request, 44299, answers an empty update id; the bean name is used as it
        // stands.
        JSONObject none = esb("Esb2FeishuBotDteleteTodoAction", "{\"requestid\":\"44299\",\"nodeid\":\"5\",\"operatorid\":\"44002\",\"msgType\":\"1\"}");
        assertThat(none.getJSONObject("data").getString("updatemessageid")).isEmpty();
    }

    @Test
    void sendMessageCardFillsTheTemplateForTheReceiver() throws Exception {
        JSONObject sent = esb("Esb2FeishuSendMessageCardAction", "{\"templateId\":\"AAq-44\",\"templateVersionName\":\"1.0.0\",\"receiveId\":\"44002\",\"shop\":\"Chengdu 1\"}");
        String messageId = sent.getJSONObject("data").getString("message_id");
        // The card goes to the receiver's union_id and carries both the template id and the shop
        // variable.
        assertThat(kept("messages").toJavaList(JSONObject.class)).anyMatch(m -> m.getString("id").equals(messageId)
                && m.getString("receive_id").equals("on_44002") && m.getString("content").contains("AAq-44") && m.getString("content").contains("Chengdu 1"));
        // A missing templateId is refused with its own message.
        assertThat(esb("Esb2FeishuSendMessageCardAction", "{\"templateVersionName\":\"1.0.0\",\"receiveId\":\"44002\"}").getString("msg")).isEqualTo("templateId is null");
    }

    private JSONObject approvalAfter(String bean, String requestid, String msgType) throws Exception {
        // Sends all the fields that the done, finish and delete actions read, then returns the
        // stub's instance for that request, or null when none was recorded.
        esb(bean, "{\"requestid\":\"" + requestid + "\",\"createTime\":\"2026-12-12 10:00:00\",\"requestName\":\"Leave\",\"nodeId\":\"3\",\"nodeName\":\"Approve\","
                + "\"operatorid\":\"44002\",\"mobileurl\":\"/m\",\"pcurl\":\"/pc\",\"creatorid\":\"44001\",\"msgType\":\"" + msgType + "\","
                + "\"archivingTime\":\"2026-12-13 10:00:00\",\"sendtime\":\"2026-12-13 10:00:00\",\"recepttime\":\"2026-12-12 10:00:00\",\"cid\":\"1\"}");
        return kept("approval").toJavaList(JSONObject.class).stream().filter(i -> requestid.equals(i.getString("instance_id"))).findFirst().orElse(null);
    }

    @Test
    void sendDoneMarksTheOperatorsTaskApproved() throws Exception {
        // With msgType "0" the done action records nothing; with "1" the operator's task becomes
        // APPROVED.
        assertThat(approvalAfter("Esb2FeishuSendDoneAction", "44301", "0")).isNull();
        assertThat(approvalAfter("Esb2FeishuSendDoneAction", "44301", "1").getJSONArray("task_list").getJSONObject(0).getString("status")).isEqualTo("APPROVED");
    }

    @Test
    void sendFinishMarksTheArchivedRequestApproved() throws Exception {
        // msgType "5" marks the whole instance APPROVED.
        assertThat(approvalAfter("Esb2FeishuSendFinishAction", "44302", "5").getString("status")).isEqualTo("APPROVED");
    }

    @Test
    void sendDeleteMarksTheRequestDeleted() throws Exception {
        // msgType "2" marks the instance DELETED.
        assertThat(approvalAfter("Esb2FeishuSendDeleteAction", "44303", "2").getString("status")).isEqualTo("DELETED");
    }

    @Test
    void botTodoSendsOneCardPerOperator() throws Exception {
        JSONObject sent = esb("Esb2FeishuBotTodoAction", "{\"requestid\":\"44400\",\"requestName\":\"Buy cups\",\"creatorid\":\"44001\",\"senderid\":\"44001\","
                + "\"operatorid\":\"44002\",\"msgType\":\"0\",\"pcurl\":\"/pc\",\"mobileurl\":\"/m\"}").getJSONObject("data");
        String messageIds = sent.getString("message_ids");
        // message_ids is one string, and at least one recorded bot message id must appear in it.
        assertThat(kept("bot").toJavaList(JSONObject.class)).anyMatch(m -> messageIds.contains(m.getString("id")));
    }

    private long image(String name) {
        RemoteUploadParam param = new RemoteUploadParam(name, String.valueOf(System.currentTimeMillis()), "document");
        // Uploads a few bytes labelled image/png and returns the stored file id, which the actions
        // read as an avatar.
        return fileUploadService.uploadLocalFile(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3}, 44001L, "image/png", param).getId();
    }

    @Test
    void avatarsGoToTheChatUsers() throws Exception {
        long fileId = image("li.png");
        JSONObject one = esb("Esb2FeishuHrmAvatarAction", "{\"employeeid\":\"44001\",\"avatar\":\"" + fileId + "\"}").getJSONObject("data");
        // avatarOrigin must be "/images/" followed by the key the stub returned.
        assertThat(one.getString("avatarOrigin")).isEqualTo("/images/" + one.getString("avatarKey"));

        // Clears this tenant's avatar rows and the chat-user rows, then stores a chat user for
        // 44001 only.
        jdbc.update("delete from uf_hrm_avatar where tenant_key = ?", TENANT);
        jdbc.update("delete from uf_feishu_user where employee_id in ('44001', '44002')");
        jdbc.update("insert into uf_feishu_user (employee_id, open_id, tenant_key) values ('44001', 'ou_44001', ?)", TENANT);
        // Three rows are written. 44001 has an image in p2 and was updated now. 44002 has an image
        // in p1 and was updated ten days ago. 44003 has no image.
        jdbc.update("insert into uf_hrm_avatar (employee_id, p1, p2, p3, update_time, tenant_key) values (44001, 0, ?, 0, now(), ?), "
                + "(44002, ?, 0, 0, now() - interval 10 day, ?), (44003, 0, 0, 0, now(), ?)", fileId, TENANT, image("wang.png"), TENANT, TENANT);
        JSONObject full = esb("Esb2FeishuHrmAvatarFullCron", "{}").getJSONObject("data").getJSONObject("data");
        // The full cron sees all 3 rows; 2 succeed, the two with an image.
        assertThat(full.getIntValue("total")).isEqualTo(3);
        assertThat(full.getIntValue("success")).isEqualTo(2);
        assertThat(esb("Esb2FeishuProfilePictureCardAction", "{}").getJSONObject("data").getJSONObject("data").getIntValue("success")).isEqualTo(2);
        // The date cron sees only the 2 rows updated now, 44001 and 44003, and only 44001 has an
        // image, so 1 succeeds.
        JSONObject recent = esb("Esb2FeishuHrmAvatarDateCron", "{}").getJSONObject("data").getJSONObject("data");
        assertThat(recent.getIntValue("total")).isEqualTo(2);
        assertThat(recent.getIntValue("success")).isEqualTo(1);
    }
}
