/*
 * Copies the feishu settings from the Spring Environment into public static fields when Spring
 * builds this bean, so the feishu jobs can read them as constants. Text settings stay null when
 * their key is absent. The Integer and Boolean settings are converted by Environment as they are
 * read, so a value that cannot be converted makes bean creation fail at start. An absent one
 * leaves null, which throws a NullPointerException wherever it is unboxed.
 */
package com.zalmevel.seconddev.chapanda.feishu.constant;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Tenant, chat service address, app keys, paths and message defaults of the feishu jobs. The
 * values are settings (prefix chapanda.feishu., in config/004_chapanda.properties), read once at
 * start.
 */
@Component
public class Constants {
    public static String TENANT_KEY;
    /** address of this program, in front of the links that the messages carry */
    public static String HrmHost;

    /** chat service: address and app keys */
    public static String feishuHost;
    public static String app_id;
    public static String app_secret;

    /** chat service paths */
    public static String tokenUrl;
    public static String openIdUrl;
    public static String userIdUrl;
    public static String unionIdUrl;
    public static String messageUrl;
    public static String sendBotUrl;
    public static String updateBotUrl;
    public static String workflowApproveUrl;
    public static String primaryUrl;
    public static String calendarEventsUrl;
    public static String calendarAttendeesUrl;
    public static String updateCalendarUrl;
    public static String cancelCalendarUrl;
    public static String createTimeoffUrl;
    public static String deleteTimeoffUrl;
    public static String imageUrl;
    public static String profileUrl;

    /** approval to-dos and bot cards */
    public static String approvalCode;
    public static String botTemplateId;
    public static String browser;
    public static Integer updateMode;
    public static Boolean excludeStatistics;

    /** calendar events */
    public static Boolean need_notification;
    /**
     * A setting apart from need_notification, so creating and cancelling an event can notify
     * attendees differently.
     */
    public static Boolean cancelNeedNotification;
    public static String attendee_ability;
    public static String free_busy_status;
    public static String visibility;
    public static Integer color;
    public static Integer minutes;
    /**
     * Kept as the text of the setting, with no check that it names a valid zone.
     */
    public static String timeZone;

    public Constants(Environment env) {
        TENANT_KEY = env.getProperty("chapanda.tenant-key");
        // Filled from chapanda.feishu.link-host. Several fields differ from their keys: browser
        // comes from display-method, workflowApproveUrl from approval-url, primaryUrl from
        // primary-calendar-url and minutes from reminder-minutes.
        HrmHost = env.getProperty("chapanda.feishu.link-host");
        feishuHost = env.getProperty("chapanda.feishu.host");
        app_id = env.getProperty("chapanda.feishu.app-id");
        app_secret = env.getProperty("chapanda.feishu.app-secret");
        tokenUrl = env.getProperty("chapanda.feishu.token-url");
        openIdUrl = env.getProperty("chapanda.feishu.open-id-url");
        userIdUrl = env.getProperty("chapanda.feishu.user-id-url");
        unionIdUrl = env.getProperty("chapanda.feishu.union-id-url");
        messageUrl = env.getProperty("chapanda.feishu.message-url");
        sendBotUrl = env.getProperty("chapanda.feishu.send-bot-url");
        updateBotUrl = env.getProperty("chapanda.feishu.update-bot-url");
        workflowApproveUrl = env.getProperty("chapanda.feishu.approval-url");
        primaryUrl = env.getProperty("chapanda.feishu.primary-calendar-url");
        calendarEventsUrl = env.getProperty("chapanda.feishu.calendar-events-url");
        calendarAttendeesUrl = env.getProperty("chapanda.feishu.calendar-attendees-url");
        updateCalendarUrl = env.getProperty("chapanda.feishu.update-calendar-url");
        cancelCalendarUrl = env.getProperty("chapanda.feishu.cancel-calendar-url");
        createTimeoffUrl = env.getProperty("chapanda.feishu.create-timeoff-url");
        deleteTimeoffUrl = env.getProperty("chapanda.feishu.delete-timeoff-url");
        imageUrl = env.getProperty("chapanda.feishu.image-url");
        profileUrl = env.getProperty("chapanda.feishu.profile-url");
        approvalCode = env.getProperty("chapanda.feishu.approval-code");
        botTemplateId = env.getProperty("chapanda.feishu.bot-template-id");
        // This stays a free string, and any text in the setting is accepted.
        browser = env.getProperty("chapanda.feishu.display-method");
        updateMode = env.getProperty("chapanda.feishu.update-mode", Integer.class);
        excludeStatistics = env.getProperty("chapanda.feishu.exclude-statistics", Boolean.class);
        need_notification = env.getProperty("chapanda.feishu.need-notification", Boolean.class);
        cancelNeedNotification = env.getProperty("chapanda.feishu.cancel-need-notification", Boolean.class);
        attendee_ability = env.getProperty("chapanda.feishu.attendee-ability");
        free_busy_status = env.getProperty("chapanda.feishu.free-busy-status");
        visibility = env.getProperty("chapanda.feishu.visibility");
        color = env.getProperty("chapanda.feishu.color", Integer.class);
        minutes = env.getProperty("chapanda.feishu.reminder-minutes", Integer.class);
        timeZone = env.getProperty("chapanda.feishu.time-zone");
    }
}
