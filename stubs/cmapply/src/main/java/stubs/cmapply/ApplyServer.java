package stubs.cmapply;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the apply server that 005_cm posts to ({@code cm.localpublicurl} + {@code /apply/...}),
 * the server that drives builds, virtual machines, Jenkins, packaging, Git hosting and SVN accounts.
 * Every request (form fields or a JSON body) is recorded and listed at {@code GET /_requests}; what it keeps (Git
 * accounts, group members, SVN branch authorizations) is listed at {@code GET /_state}.
 * <ul>
 * <li>Git hosting ({@code /apply/cs/git/GitOperation.jsp}, {@code /apply/cs/E10/GitCommitOperation.jsp},
 * {@code /apply/cs/E10/ProjectOperation.jsp}): a small working replacement in memory: accounts,
 * projects (with their addresses), project and group members, protected branches, committed files; done is
 * answered with code 0 (as its callers read it), a refusal with code 500; {@code getLoginIds} answers the accounts
 * keyed by login;</li>
 * <li>SVN accounts ({@code /apply/cs/createUser/updateSVNAccount.jsp}, {@code /apply/cs/createSvn/CreateSvn.jsp}):
 * accounts and passwords in memory, and the accounts' authorization on repository paths ({@code modifyBranchAuth});</li>
 * <li>customer environment builds ({@code /apply/cs/CusEnvBuild.jsp}): a build gets a deployId, its
 * result and machine IP are read back;</li>
 * <li>upgrade packages ({@code /apply/cs/UpdateDataOperation.jsp}, {@code /apply/cs/UpdateAsk.jsp}): a package
 * request gets a file id and the emergency packages that it was sent; asking by its guid answers the same;</li>
 * <li>customer environment folders and install discs ({@code /apply/cs/createGP/CreateGP.jsp}): "0" when the
 * request names the folder and the ecology version (the discs of a user's undone list, {@code createGPinUndoList}:
 * the user), else the reason;</li>
 * <li>restore of a customer's history environment ({@code /apply/cs/restore/Restore.jsp}) and update of a demo
 * environment ({@code /apply/cs/EnvironmentUpdate.jsp}): "0" when the request names the package and the folder
 * ({@code packnum}, {@code upgradePath}) / the environment and the package ({@code environment}, {@code packend}),
 * else the reason;</li>
 * <li>confirmation of an E10 project version's dependencies ({@code /apply/cs/E10PrjPackage.jsp}, operation
 * {@code confirmPrjDep}): code 0 when its data names the project and the package operation ({@code projectName},
 * {@code id}), else code 1 and the reason;</li>
 * <li>E10 project publishing ({@code /apply/cs/E10/ProjectOperation.jsp}, served with the Git pages): a temporary
 * branch ({@code createTempBranch}) is named after the project version sent ({@code hotfix/<projectVersion>}) when
 * the project, version and commit are sent; other operations (jar publish and deploy, ...) answer code 0;
 * a front-end publish on the Jenkins page ({@code pubFront}) gets code 0 and a build number;</li>
 * <li>the Emobile version of a history environment ({@code /apply/cs/GetDataInfo.jsp}, operation
 * {@code GetVersion}): an empty {@code version}, none being known here;</li>
 * <li>E10 environments ({@code /apply/vm/apply.jsp}, operation {@code buildE10Env}): the project is placed on
 * a machine whose IP (and database IPs) are answered with code 0;</li>
 * <li>E10 upgrade packages ({@code /cm/e10UpPackage}, operation {@code buildUpPackageForCustom}): code 0 and a new
 * {@code uuid} of the build, kept with the recorded request;</li>
 * <li>every other page (build, CI, VM, packaging, EMobile7, restore check, ...): a plain stand-in that records
 * the request and answers {@code {"code":200,"status":true,"msg":"ok","operation":..,"operateId":n}}.</li>
 * </ul>
 */
public class ApplyServer {

    private final HttpServer server;
    private final AtomicInteger ids = new AtomicInteger();
    private final List<Map<String, Object>> requests = new ArrayList<>();
    private final Set<String> gitUsers = new LinkedHashSet<>();
    private final Map<String, Map<String, Object>> projects = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> groupMembers = new LinkedHashMap<>();
    private final Map<String, String> svnAccounts = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> branchAuth = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> deploys = new LinkedHashMap<>();
    private final Map<String, String> packages = new LinkedHashMap<>();

    private ApplyServer(HttpServer server) {
        this.server = server;
    }

    public static ApplyServer start(int port) throws IOException {
        ApplyServer stub = new ApplyServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApplyServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8095);
        System.out.println("apply server stand-in on http://127.0.0.1:" + stub.getPort() + " (set cm.localpublicurl to it)");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer;
        if (path.equals("/_requests")) {
            answer = Json.write(requests);
        } else if (path.equals("/_state")) {
            Map<String, Object> state = new LinkedHashMap<>();
            state.put("gitUsers", new ArrayList<>(gitUsers));
            state.put("groupMembers", groupMembers);
            state.put("branchAuth", branchAuth);
            answer = Json.write(state);
        } else {
            Map<String, Object> params = params(exchange);
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("path", path);
            record.put("params", params);
            requests.add(record);
            String operation = str(params.get("operation"));
            Map<String, Object> data = params.get("data") instanceof Map ? map(params.get("data")) : params;
            if (path.contains("/E10/ProjectOperation.jsp") && operation.equals("createTempBranch")) {
                answer = Json.write(tempBranch(params));
            } else if (path.endsWith("/Jenkinsperation.jsp") && operation.equals("pubFront")) {
                Map<String, Object> res = ok();
                res.put("code", 0);
                res.put("buildNum", ids.incrementAndGet());
                answer = Json.write(res);
            } else if (path.endsWith("/git/GitOperation.jsp") || path.contains("/E10/GitCommitOperation.jsp") || path.contains("/E10/ProjectOperation.jsp")) {
                answer = Json.write(git(operation, data));
            } else if (path.endsWith("/updateSVNAccount.jsp") || path.endsWith("/CreateSvn.jsp")) {
                answer = Json.write(svn(operation, data));
            } else if (path.endsWith("/CusEnvBuild.jsp")) {
                answer = envBuild(operation, data);
            } else if (path.endsWith("/UpdateDataOperation.jsp")) {
                answer = pack(params);
            } else if (path.endsWith("/UpdateAsk.jsp")) {
                answer = packages.getOrDefault(str(params.get("guid")), "fail");
            } else if (path.endsWith("/createGP/CreateGP.jsp")) {
                answer = operation.equals("createGPinUndoList") ? named(params, "userid") : createGP(params);
            } else if (path.endsWith("/restore/Restore.jsp")) {
                answer = named(params, "packnum", "upgradePath");
            } else if (path.endsWith("/EnvironmentUpdate.jsp")) {
                answer = named(params, "environment", "packend");
            } else if (path.endsWith("/E10PrjPackage.jsp") && operation.equals("confirmPrjDep")) {
                String missing = named(data, "projectName", "id");
                Map<String, Object> res = missing.equals("0") ? ok() : fail(missing);
                res.put("code", missing.equals("0") ? 0 : 1);
                answer = Json.write(res);
            } else if (path.endsWith("/GetDataInfo.jsp") && operation.equals("GetVersion")) {
                // the Emobile version installed in a history environment: none that the stand-in knows
                Map<String, Object> res = new LinkedHashMap<>();
                res.put("version", "");
                answer = Json.write(res);
            } else if (path.endsWith("/vm/apply.jsp") && operation.equals("buildE10Env")) {
                answer = Json.write(e10Env(params));
            } else if (path.endsWith("/cm/e10UpPackage") && operation.equals("buildUpPackageForCustom")) {
                // a package build of its own: the uuid that the build is followed by (kept with the request)
                Map<String, Object> res = ok();
                res.put("code", 0);
                res.put("uuid", UUID.randomUUID().toString());
                record.put("uuid", res.get("uuid"));
                answer = Json.write(res);
            } else {
                Map<String, Object> res = ok();
                res.put("operation", operation);
                res.put("operateId", ids.incrementAndGet());
                answer = Json.write(res);
            }
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> git(String operation, Map<String, Object> data) {
        Map<String, Object> res = ok();
        res.put("code", 0);
        switch (operation) {
            case "addUser":
                gitUsers.add(str(data.get("loginId")).isEmpty() ? str(data.get("loginid")) : str(data.get("loginId")));
                break;
            case "deleteUser":
            case "delete":
                for (String user : str(data.get("data")).isEmpty() ? list(data.get("loginids")) : list(data.get("data"))) {
                    gitUsers.remove(user);
                }
                break;
            case "createProjectForGroup": {
                String name = str(data.get("projectName"));
                if (name.isEmpty() || projects.containsKey(name)) {
                    return fail(name.isEmpty() ? "no project name" : "project " + name + " exists");
                }
                Map<String, Object> project = new LinkedHashMap<>();
                String group = str(data.get("groupPath"));
                String repo = (group.isEmpty() ? "" : group + "/") + name;
                project.put("id", ids.incrementAndGet());
                project.put("ssh_url_to_repo", "git@127.0.0.1:" + repo + ".git");
                project.put("web_url", "http://127.0.0.1/" + repo);
                project.put("http_url_to_repo", "http://127.0.0.1/" + repo + ".git");
                project.put("members", new LinkedHashMap<String, Object>());
                project.put("protectedBranches", new ArrayList<Object>());
                project.put("files", new ArrayList<Object>());
                projects.put(name, project);
                Map<String, Object> answer = new LinkedHashMap<>(project);
                answer.remove("members");
                answer.remove("protectedBranches");
                answer.remove("files");
                res.put("data", answer);
                break;
            }
            case "addProjectMember":
            case "protectBranch":
            case "commitToGitLab":
            case "deleteGitlabScript": {
                List<String> names = list(data.get("projectNames"));
                if (names.isEmpty()) {
                    names = list(data.get("projectName"));
                }
                for (String name : names) {
                    Map<String, Object> project = projects.get(name);
                    if (project == null) {
                        return fail("project " + name + " not found");
                    }
                    if (operation.equals("addProjectMember")) {
                        map(project.get("members")).put(str(data.get("userid")) + str(data.get("loginid")), data.get("accessLevel"));
                    } else if (operation.equals("protectBranch")) {
                        list(data.get("branchName")).forEach(b -> ((List<Object>) project.get("protectedBranches")).add(b));
                    } else if (operation.equals("commitToGitLab")) {
                        ((List<Object>) project.get("files")).addAll(list(data.get("filePaths")));
                    } else {
                        List<Object> files = (List<Object>) project.get("files");
                        for (String file : list(data.get("filePaths"))) {
                            if (!files.remove(file)) {
                                return fail("file " + file + " not found in " + name);
                            }
                        }
                    }
                }
                break;
            }
            case "addGroupMember":
                groupMembers.computeIfAbsent(str(data.get("grouppath")), g -> new LinkedHashMap<>())
                        .put(str(data.get("username")), (int) Double.parseDouble(str(data.get("accessValue"))));
                break;
            case "addGroupMembers":
                // userAndAccess: a JSON array of {loginid, accessValue}
                for (Object member : (List<?>) Json.read(str(data.get("userAndAccess")))) {
                    groupMembers.computeIfAbsent(str(data.get("grouppath")), g -> new LinkedHashMap<>())
                            .put(str(map(member).get("loginid")), (int) Double.parseDouble(str(map(member).get("accessValue"))));
                }
                break;
            case "getLoginIds": {
                // the accounts kept, keyed by login (the caller reads the keys)
                Map<String, Object> logins = new LinkedHashMap<>();
                gitUsers.forEach(user -> logins.put(user, user));
                return logins;
            }
            default:
                res.put("operation", operation);
        }
        return res;
    }

    private Map<String, Object> svn(String operation, Map<String, Object> data) {
        Map<String, Object> res = ok();
        res.put("result", "0");
        String loginid = str(data.get("loginid")).isEmpty() ? str(data.get("loginId")) : str(data.get("loginid"));
        if (data.get("data") instanceof List && !operation.startsWith("delete")) {
            for (Object account : (List<?>) data.get("data")) {
                String login = str(map(account).get("loginId"));
                if (login.isEmpty()) {
                    return fail("no loginId");
                }
                svnAccounts.put(login, str(map(account).get("pwd")));
            }
        } else if (operation.startsWith("delete")) {
            for (String user : list(loginid.isEmpty() ? data.get("data") : loginid)) {
                svnAccounts.remove(user);
            }
        } else if (operation.equals("checkServer")) {
            res.put("data", new LinkedHashMap<String, Object>());
        } else if (operation.equals("modifyBranchAuth")) {
            // the accounts' authorization (rw, r) on each repository path
            for (String repo : list(data.get("svnRepoPaths"))) {
                for (String account : list(data.get("accounts"))) {
                    branchAuth.computeIfAbsent(repo, r -> new LinkedHashMap<>()).put(account, str(data.get("authorization")));
                }
            }
        } else if (!loginid.isEmpty()) {
            svnAccounts.put(loginid, str(data.get("password")));
            res.put("loginid", loginid);
            res.put("exists", true);
        } else {
            res.put("operation", operation);
        }
        return res;
    }

    private String envBuild(String operation, Map<String, Object> data) {
        String deployId = str(data.get("deployId"));
        switch (operation) {
            case "applyEnvBuild": {
                String id = "deploy-" + ids.incrementAndGet();
                Map<String, Object> deploy = new LinkedHashMap<>(data);
                deploy.put("ip", "127.0.0." + (deploys.size() + 2));
                deploys.put(id, deploy);
                return id;
            }
            case "getIP":
                return deploys.containsKey(deployId) ? str(deploys.get(deployId).get("ip")) : "";
            default: {
                Map<String, Object> res = deploys.containsKey(deployId) ? ok() : fail("deploy " + deployId + " not found");
                res.put("deployId", deployId);
                if (deploys.containsKey(deployId)) {
                    res.put("ip", deploys.get(deployId).get("ip"));
                }
                return Json.write(res);
            }
        }
    }

    /** A package request: its file gets an id; the emergency packages that were sent are the ones packed. */
    private String pack(Map<String, Object> params) {
        List<String> emergencyIds = new ArrayList<>();
        Object jarr = params.get("emergencyPackageJarr");
        if (jarr instanceof String && ((String) jarr).trim().startsWith("[")) {
            jarr = Json.read((String) jarr);
        }
        if (jarr instanceof List) {
            for (Object p : (List<?>) jarr) {
                emergencyIds.add(str(map(p).get("emergencyProblemId")));
            }
        }
        Map<String, Object> res = new LinkedHashMap<>();
        boolean named = !str(params.get("packageNumber")).isEmpty();
        res.put("statu", named ? "0" : "1");
        res.put("msg", named ? "ok" : "no packageNumber");
        res.put("fileid", named ? String.valueOf(ids.incrementAndGet()) : "");
        res.put("docid", "");
        res.put("password", "");
        res.put("updatelog", "");
        res.put("upgradeToolProvided", 0);
        res.put("emergencyPackageIds", String.join(",", emergencyIds));
        String answer = Json.write(res);
        packages.put(str(params.get("guid")), answer);
        return answer;
    }

    /**
     * A customer's environment folder and install disc (a build page, recorded like the others): "0" when the
     * request names the folder (upgradePath) and the ecology version of the disc (ecologyV), else the reason.
     */
    private static String createGP(Map<String, Object> params) {
        if (str(params.get("upgradePath")).isEmpty()) {
            return "no upgradePath";
        }
        return str(params.get("ecologyV")).isEmpty() ? "no ecologyV" : "0";
    }

    /**
     * "0" when the request names each of the fields that a command needs, else the first one missing; as such the
     * answer of the pages whose callers read the text "0" as done (restore of a history environment, update of a
     * demo environment).
     */
    private static String named(Map<String, Object> params, String... fields) {
        for (String field : fields) {
            if (str(params.get(field)).isEmpty() || str(params.get(field)).equals("null")) {
                return "no " + field;
            }
        }
        return "0";
    }

    /**
     * A temporary branch of a project version, made at the commit sent (weaver-parent's too when its commit is
     * sent): code 0 and the branch names, or code 500 and the field missing.
     */
    private static Map<String, Object> tempBranch(Map<String, Object> params) {
        String missing = named(params, "projectName", "projectVersion", "commitSha");
        if (!missing.equals("0")) {
            return fail(missing);
        }
        String branch = "hotfix/" + str(params.get("projectVersion"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("prjHotfixBranch", branch);
        data.put("weaParentHotfixBranch", str(params.get("weaParentSha")).isEmpty() ? "" : branch);
        Map<String, Object> res = ok();
        res.put("code", 0);
        res.put("data", data);
        return res;
    }

    /** An E10 environment: the project gets a machine of its own (and database machines). */
    private Map<String, Object> e10Env(Map<String, Object> params) {
        String project = str(params.get("projectName"));
        if (project.isEmpty()) {
            return fail("no projectName");
        }
        Map<String, Object> deploy = new LinkedHashMap<>(params);
        deploy.put("ip", "127.0.0." + (deploys.size() + 2));
        deploys.put("e10-" + ids.incrementAndGet(), deploy);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("projectName", project);
        data.put("serverIP", deploy.get("ip"));
        data.put("appDbIP", deploy.get("ip"));
        data.put("pubDbIP", deploy.get("ip"));
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("code", 0);
        res.put("data", data);
        return res;
    }

    private static Map<String, Object> ok() {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("code", 200);
        res.put("status", true);
        res.put("msg", "ok");
        return res;
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("code", 500);
        res.put("status", false);
        res.put("msg", msg);
        return res;
    }

    /** Form fields of the query and the body, or the fields of a JSON body; a "data" field that holds JSON is read as such. */
    private static Map<String, Object> params(HttpExchange exchange) throws IOException {
        Map<String, Object> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            body = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        }
        if (body.startsWith("{")) {
            params.putAll(map(Json.read(body)));
        } else {
            form(body, params);
        }
        form(query, params);
        Object data = params.get("data");
        if (data instanceof String && (((String) data).trim().startsWith("{") || ((String) data).trim().startsWith("["))) {
            try {
                params.put("data", Json.read((String) data));
            } catch (RuntimeException e) {
                // not JSON: kept as text
            }
        }
        return params;
    }

    private static void form(String text, Map<String, Object> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            params.putIfAbsent(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    private static String str(Object o) {
        return o == null ? "" : o instanceof Double && (Double) o == Math.floor((Double) o) ? String.valueOf(((Double) o).longValue()) : o.toString().trim();
    }

    private static List<String> list(Object o) {
        List<String> out = new ArrayList<>();
        if (o instanceof List) {
            for (Object x : (List<?>) o) {
                out.add(str(x));
            }
        } else {
            for (String x : str(o).split(",")) {
                if (!x.trim().isEmpty()) {
                    out.add(x.trim());
                }
            }
        }
        return out;
    }
}
