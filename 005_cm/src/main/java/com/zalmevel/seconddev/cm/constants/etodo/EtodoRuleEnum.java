/*
 * Maps each role key to its role id in two forms, e9RoleId and e10RoleId, plus a Chinese
 * description. getByRoleKey returns the constant for a key, or null when no key matches.
 */
package com.zalmevel.seconddev.cm.constants.etodo;

import java.util.Arrays;

public enum EtodoRuleEnum {

    /**
     * Each e10RoleId is the prefix 100502830000000 followed by the three-digit e9RoleId; for
     * example, 370 becomes 100502830000000370.
     */
    developer("role.dev.id","370","100502830000000370","开发人员"),
    tester("role.test.id","371","100502830000000371","测试人员"),
    admin("role.admin.id","369","100502830000000369","管理员"),
    demand("role.demand.id","380","100502830000000380","需求分析人员"),
    editclosed("role.editclosed.id","411","100502830000000411","关闭后可编辑"),
    autopack("role.autopack.id","393","100502830000000393","任务打包权限"),
    pubCollection("role.pubCollection.id","423","100502830000000423","公共收藏维护"),
    superAdmin("role.superAdmin.id","425","100502830000000425","超级管理员"),
    testLeader("role.testLeader.id","432","100502830000000432","测试负责人"),
    /**
     * moduleLeader has both of admin's ids, 369 and 100502830000000369, so the two differ only by
     * role key and description. A lookup by id could not tell them apart.
     */
    moduleLeader("role.moduleLeader.id","369","100502830000000369","模块负责人"),
    reSchedule("role.reSchedule.id","436","100502830000000436","任务重排"),
    packFileList("role.packFileList.id","491","100502830000000491","直接打包文件列表,不自动编译"),
    autoMergePack("role.autoMergePack.id","518","100502830000000518","自动整合打包"),
            ;

    private String roleKey;
    private String e9RoleId;
    private String e10RoleId;
    private String description;

    EtodoRuleEnum(String roleKey, String e9RoleId, String e10RoleId, String description) {
        this.roleKey = roleKey;
        this.e9RoleId = e9RoleId;
        this.e10RoleId = e10RoleId;
        this.description = description;
    }

    public String getRoleKey() {
        return roleKey;
    }

    public String getE9RoleId() {
        return e9RoleId;
    }
    public String getE10RoleId() {
        return e10RoleId;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The role keys are all distinct, so the first match is the only one. An unknown key or null
     * returns null rather than throwing.
     */
    public static EtodoRuleEnum getByRoleKey(String roleKey) {
        return
            Arrays.stream(EtodoRuleEnum.values())
                    .filter(item -> item.getRoleKey().equals(roleKey))
                    .findFirst().orElse(null);
    }

}
