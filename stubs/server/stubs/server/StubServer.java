// Stand-in for the app's server (api.example and its file hosts), started in-process by the start and the tests.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server, which can't be had here: http://api.example/ReturnJson.aspx (every ClassType the
 * app sends) and the file hosts app.example, dada.example, chat-server.example, img-server.example, school.example.
 * The app reaches it as an HTTP proxy (http.proxyHost / http.proxyPort), so each request line holds the full URL.
 * <p>
 * Its data is loaded fresh on each start from stubs/server/stubs/server/data.json (a string "today-N" or
 * "today-N HH:mm:ss" there becomes that day's date, so records stay recent), seeded files from
 * stubs/server/stubs/server/files/. Replies are computed from the data and the request; writes change the data.
 * Reply keys start upper case and are only those the app's beans hold (the app lowers the first letter).
 * <p>
 * A plain socket server: the JDK's HttpServer rejects the app's "%uXXXX" query values with 400.
 */
public class StubServer {
    public static final String DIR = "stubs/server/stubs/server/";
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String[] SCHOOL = {"SchoolId", "SchoolName", "SchoolMng", "SchoolAddr", "RegisterTimer",
            "Description"};
    private static final String[] MEMBER = {"StuId", "ParentId", "StuName", "ParentName", "StuNo", "SchoolId",
            "GradeId", "GradeRank", "ImageUrl", "Mobile", "Area", "City", "District", "Address", "Birthday", "HomeTel",
            "RegisterTime", "EndTime"};
    private static final String[] TEACHER = {"TeacherId", "TeacherName", "SchoolId", "Address", "GradeRank", "Area",
            "City", "District", "Mobile", "ImageUrl", "Birthday", "JjPoint", "ProviderName"};
    private static final String[] CHAT = {"RecId", "Send_UserId", "Receive_UserId", "GradeId", "SchoolId",
            "Chat_Content", "Chat_Title", "Chat_Date", "Remark"};

    private final ServerSocket socket;
    private final ObjectNode data;
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private Map<String, String> prm; // 当前请求的参数
    private Map<String, byte[]> upload; // 当前请求上传的文件(部件名 -> 内容)
    private Map<String, String> uploadName; // 部件名 -> 文件名

    private StubServer() throws IOException {
        data = (ObjectNode) MAPPER.readTree(new File(DIR + "data.json"));
        resolveDates(data);
        loadFiles(new File(DIR + "files"), "");
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "stub-server");
        t.setDaemon(true);
        t.start();
    }

    /** 在 127.0.0.1 的空闲端口启动，数据每次重新加载 */
    public static StubServer start() {
        try {
            return new StubServer();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** 整个数据(活的，读写都可) */
    public synchronized ObjectNode data() {
        return data;
    }

    /** 一张表，如 "Messages"、"Notices"、"Members"、"Teachers"、"WrittenHomework" */
    public synchronized ArrayNode table(String name) {
        return (ArrayNode) data.get(name);
    }

    /** 服务器上的最新版本(默认与 app 的 versionName 相同) */
    public synchronized void setVersion(String version) {
        data.put("Version", version);
    }

    /** 存储的文件(种子文件或上传的)，没有时为 null */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    // ---------------------------------------------------------------- HTTP

    private void accept() {
        while (!socket.isClosed()) {
            try {
                final Socket s = socket.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(s);
                    }
                });
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<String, String>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int i = h.indexOf(':');
                headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
            }
            // The request body is read only by its Content-Length header, and with no such header
            // it is empty, whereas an HTTP/1.1 server also accepts a chunked body without that
            // header; a chunked upload therefore reaches readParams as zero bytes here.
            byte[] body = new byte[headers.containsKey("content-length")
                    ? Integer.parseInt(headers.get("content-length")) : 0];
            for (int n = 0; n < body.length; ) {
                int r = in.read(body, n, body.length - n);
                if (r < 0) break;
                n += r;
            }
            String target = line[1];
            if (target.startsWith("http://")) { // 代理请求：去掉主机
                int i = target.indexOf('/', 7);
                target = i < 0 ? "/" : target.substring(i);
            }
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            String query = q < 0 ? "" : target.substring(q + 1);
            int status = 200;
            String type = "application/json; charset=utf-8";
            byte[] out;
            synchronized (this) {
                if (path.equalsIgnoreCase("/ReturnJson.aspx")) {
                    JsonNode reply = api(query, headers.get("content-type"), body);
                    out = reply == null ? null : MAPPER.writeValueAsBytes(reply);
                } else {
                    out = files.get(decode(path.substring(1)));
                    type = contentType(path);
                }
            }
            if (out == null) {
                status = 404;
                type = "text/plain";
                out = "not found".getBytes(StandardCharsets.UTF_8);
            }
            OutputStream os = s.getOutputStream();
            // Only statuses 200 and 404 are ever sent, and each connection serves one request and
            // is then closed (Connection: close), whereas HTTP/1.1 keeps a connection open for
            // further requests by default.
            os.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                    + "\r\nContent-Length: " + out.length + "\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            os.write(out);
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (p.endsWith(".amr")) return "audio/amr";
        return "application/octet-stream";
    }

    /** 解码 JsonUtil.toUnicode 的 %uXXXX，也解码普通的 %XX(UTF-8) */
    static String decode(String s) {
        StringBuilder sb = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); ) {
            char c = s.charAt(i);
            if (c == '%' && i + 6 <= s.length() && (s.charAt(i + 1) == 'u' || s.charAt(i + 1) == 'U')) {
                flush(bytes, sb);
                sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                i += 6;
            } else if (c == '%' && i + 3 <= s.length()) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 3;
            } else {
                flush(bytes, sb);
                sb.append(c);
                i++;
            }
        }
        flush(bytes, sb);
        return sb.toString();
    }

    private static void flush(ByteArrayOutputStream bytes, StringBuilder sb) {
        if (bytes.size() > 0) {
            sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            bytes.reset();
        }
    }

    /** 参数来自查询串和 multipart 表单；文件部件放入 upload */
    private void readParams(String query, String contentType, byte[] body) {
        prm = new HashMap<String, String>();
        upload = new HashMap<String, byte[]>();
        uploadName = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) prm.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
        if (contentType == null || !contentType.startsWith("multipart/form-data")) return;
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""))
                .getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length + 2; // 跳过 \r\n
            int next = indexOf(body, boundary, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[next - 2 - (headEnd + 4)];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                upload.put(name, content);
                uploadName.put(name, fileName);
            } else if (name != null) {
                prm.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- ReturnJson.aspx

    private JsonNode api(String query, String contentType, byte[] body) {
        readParams(query, contentType, body);
        String type = p("ClassType");
        if (type.equals("Login") || type.equals("MobileLogin")) return login(type.equals("MobileLogin"));
        if (type.equals("UpdateEndTime")) return updateEndTime();
        if (type.equals("GetVersionName")) return state(!data.path("Version").asText().equals(p("VersionName")));
        if (type.equals("GetSchoolBySchoolID")) return schools(true);
        if (type.equals("GetSchoolByName")) return schools(false);
        if (type.equals("StudentNoticeList") || type.equals("PrientNoticeList")
                || type.equals("TeacherNoticeList")) return classNotices();
        if (type.equals("SchoolManagerMyNoticeList")) return notices("TeacherId", p("Uid"));
        if (type.equals("SchoolManagerNoticeList")) return notices("ClassId", p("ClassID"));
        if (type.equals("TeacherSendClassNotice")) return sendNotice(p("ClassID"));
        if (type.equals("SchoolManagerSendNotice")) return sendNotice("");
        if (type.equals("GetChatList")) return chats("Receive_UserId", "UserName", "Send_UserId");
        if (type.equals("SendMessageHistory")) return chats("Send_UserId", "ReceiveUserName", "Receive_UserId");
        if (type.equals("SendChat")) return sendChat();
        if (type.equals("GetSchoolManagerBySchoolID")) return teachers(true);
        if (type.equals("GetTeacherListBySchoolID")) return teachers(false);
        if (type.equals("GetStudentListBySchoolID") || type.equals("GetStudentBySchoolAndGrade")) return students();
        if (type.equals("GetSchoolTeacher")) return schoolTeachers();
        if (type.equals("SchoolManagerUpdateTeacher")) return updateTeacher();
        if (type.equals("GetGradeBySchoolID")) return grades();
        if (type.equals("GetClassBySchoolID")) return classes();
        if (type.equals("GetSubjectsByGradeRank")) return subjects();
        if (type.equals("GetFirstExPointByGradeRankAndSubjectID")) return exPoints(null);
        if (type.equals("GetSecendExPointByGradeRankAndSubjectID")) return exPoints(p("firstExPoint"));
        if (type.equals("FinishHomework")) return homework(true);
        if (type.equals("UnFinishHomework")) return homework(false);
        if (type.equals("TeacherSendHomework")) return sendHomework();
        if (type.equals("GetHomeWorkList")) return writtenHomework("Receive_UserId");
        if (type.equals("SendHomeworkHistory")) return writtenHomework("Send_UserId");
        if (type.equals("GetPaperNameList")) return papers();
        if (type.equals("MarkList")) return marks();
        if (type.equals("CreditList")) return credits();
        if (type.equals("GetClearanceRecord")) return clearances();
        if (type.equals("ValMobile")) return state(findMobile(p("Mobile")) == null);
        if (type.equals("RegisterStudent") || type.equals("RegisterTeacher")
                || type.equals("RegisterSchoolManager")) return register(type);
        if (type.equals("UpdateUserInfo")) return updateUserInfo();
        if (type.equals("UpdateParentPwd")) return updateParentPwd();
        return null;
    }

    /** 学生或家长(MemberBean)、老师或校长(TeacherBean)；密码错 Point -3；无此账号为空数组 */
    private JsonNode login(boolean mobile) {
        String name = p("LoginName");
        String pass = p("LoginPass");
        mobile = mobile || findMobile(name) != null; // Login 也收手机号
        ArrayNode result = MAPPER.createArrayNode();
        for (JsonNode m : rows("Members")) {
            boolean asParent = !mobile && name.equals(m.path("ParentId").asText());
            if (asParent || name.equals(m.path(mobile ? "Mobile" : "StuId").asText())) {
                if (!asParent && pass.equals(m.path("StuPassword").asText())) {
                    return result.add(member(m, false, true));
                }
                if (pass.equals(m.path("Ppass").asText())) return result.add(member(m, true, true));
                return result.add(obj().put("Point", "-3"));
            }
        }
        for (JsonNode t : rows("Teachers")) {
            if (name.equals(t.path(mobile ? "Mobile" : "TeacherId").asText())) {
                if (pass.equals(t.path("TeaPassword").asText())) return result.add(teacher(t, true));
                return result.add(obj().put("Point", "-3"));
            }
        }
        return result;
    }

    /** 第一次登录：注册时间为现在，有效期一年 */
    private JsonNode updateEndTime() {
        ObjectNode m = find("Members", "StuId", p("LoginName"));
        if (m == null) return MAPPER.createArrayNode().add("false");
        Calendar c = Calendar.getInstance();
        m.put("RegisterTime", time(c.getTime()));
        c.add(Calendar.YEAR, 1);
        m.put("EndTime", time(c.getTime()));
        return MAPPER.createArrayNode().add("true");
    }

    private JsonNode schools(boolean byId) {
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode s : rows("Schools")) {
            if (byId ? s.path("SchoolId").asText().equals(p("SchoolId"))
                    : s.path("SchoolName").asText().contains(p("SchoolName"))) {
                list.add(pick(s, SCHOOL));
            }
        }
        return array(list);
    }

    /** 学生、家长、老师：本班的通知和本校的全校通知 */
    private JsonNode classNotices() {
        String schoolId = schoolOf(p("Uid"));
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode n : rows("Notices")) {
            String classId = n.path("ClassId").asText();
            if (classId.equals(p("ClassID")) && !classId.isEmpty()
                    || classId.isEmpty() && n.path("SchoolId").asText().equals(schoolId)) {
                list.add(n);
            }
        }
        return noticePage(list);
    }

    private JsonNode notices(String key, String value) {
        return noticePage(filter("Notices", key, value));
    }

    private JsonNode noticePage(List<JsonNode> list) {
        sortDesc(list, "Time");
        List<JsonNode> out = new ArrayList<JsonNode>();
        for (JsonNode n : page(list)) {
            out.add(pick(n, "WikiTitle", "WikiText", "TeacherId", "Time"));
        }
        return array(out);
    }

    /** 老师发本班通知(classId)或校长发全校通知("") */
    private JsonNode sendNotice(String classId) {
        ObjectNode t = find("Teachers", "TeacherId", p("Uid"));
        if (t == null) return state(false);
        table("Notices").add(obj().put("Id", nextId("Notices", "Id")).put("SchoolId", t.path("SchoolId").asText())
                .put("ClassId", classId).put("TeacherId", p("Uid")).put("WikiTitle", p("WikiTitle"))
                .put("WikiText", p("WikiText")).put("Time", time(new Date())));
        return state(true);
    }

    /** 收到的(GetChatList)或发出的(SendMessageHistory)消息；nameKey 放对方的名字 */
    private JsonNode chats(String userKey, String nameKey, String otherKey) {
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode m : filter("Messages", userKey, p("Uid"))) {
            if (userKey.equals("Send_UserId") && (!match(m, "GradeId", "GradeID") || !match(m, "SchoolId", "SchoolId")))
                continue;
            list.add(m);
        }
        sortDesc(list, "Chat_Date");
        List<JsonNode> out = new ArrayList<JsonNode>();
        for (JsonNode m : page(list)) {
            out.add(chat(m).put(nameKey, user(m.path(otherKey).asText())[0]));
        }
        return array(out);
    }

    private ObjectNode chat(JsonNode m) {
        String[] sender = user(m.path("Send_UserId").asText());
        return pick(m, CHAT).put("RoleName", sender[2]).put("Send_UserRoleID", sender[1]);
    }

    /** 每个接收人存一条；有文件时保存文件，内容为文件路径 */
    private JsonNode sendChat() {
        String[] sender = user(p("Uid"));
        String content = p("WikiText");
        if (!p("FileName").isEmpty() && upload.containsKey(p("FileName"))) {
            content = save("upload/chat/", p("FileName"));
        }
        int sent = 0;
        for (String id : p("ReceiveUsers").split(",")) {
            if (sender[1].isEmpty() || user(id.trim())[1].isEmpty()) continue;
            table("Messages").add(obj().put("RecId", nextId("Messages", "RecId")).put("Send_UserId", p("Uid"))
                    .put("Receive_UserId", id.trim()).put("GradeId", p("GradeID")).put("SchoolId", p("SchoolId"))
                    .put("Chat_Content", content).put("Chat_Title", "来自" + sender[0])
                    .put("Chat_Date", time(new Date())).put("Remark", ""));
            sent++;
        }
        return MAPPER.createArrayNode().add(sent > 0 ? "true" : "false");
    }

    /** 校领导(manager)或某班老师 */
    private JsonNode teachers(boolean manager) {
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode t : filter("Teachers", "SchoolId", p("SchoolId"))) {
            boolean isManager = "校长".equals(t.path("ProviderName").asText());
            if (manager ? isManager : !isManager && (p("GradeID").isEmpty()
                    || t.path("Address").asText().equals(p("GradeID")))) {
                list.add(teacher(t, false));
            }
        }
        return array(list);
    }

    /** 某班的学生(家长页用同一列表) */
    private JsonNode students() {
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode m : filter("Members", "SchoolId", p("SchoolId"))) {
            if (p("GradeID").isEmpty() || m.path("GradeId").asText().equals(p("GradeID"))) {
                list.add(member(m, false, false));
            }
        }
        return array(list);
    }

    /** 校长查老师：按年级名、班级名、姓名筛选，分页 */
    private JsonNode schoolTeachers() {
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode t : filter("Teachers", "SchoolId", p("SchoolId"))) {
            if ("校长".equals(t.path("ProviderName").asText())) continue;
            JsonNode c = find("Classes", "ClassId", t.path("Address").asText());
            JsonNode g = c == null ? null : find("Grades", "GradeId", c.path("GradeId").asText());
            if (!p("GradeName").isEmpty() && (g == null || !g.path("GradeName").asText().equals(p("GradeName"))))
                continue;
            if (!p("ClassName").isEmpty() && (c == null || !c.path("ClassName").asText().equals(p("ClassName"))))
                continue;
            if (!t.path("TeacherName").asText().contains(p("TeacherName"))) continue;
            list.add(t);
        }
        List<JsonNode> out = new ArrayList<JsonNode>();
        for (JsonNode t : page(list)) {
            JsonNode s = find("Subjects", "SubjectId", t.path("SubjectId").asText());
            out.add(pick(t, "TeacherId", "TeacherName").put("Subject", s == null ? "" : s.path("SubjectName").asText()));
        }
        return array(out);
    }

    /** 校长修改老师的科目和班级 */
    private JsonNode updateTeacher() {
        ObjectNode t = find("Teachers", "TeacherId", p("TeacherID"));
        if (t == null || find("Subjects", "SubjectId", p("SubjectID")) == null) return state(false);
        JsonNode c = findClass(t.path("SchoolId").asText(), p("UpdateGradeName"), p("UpdateClassName"));
        if (c == null) return state(false);
        t.put("Address", c.path("ClassId").asText()).put("SubjectId", p("SubjectID"));
        return state(true);
    }

    /** 年级，首项为 id 0 的占位 */
    private JsonNode grades() {
        List<JsonNode> list = new ArrayList<JsonNode>();
        list.add(obj().put("GradeId", 0).put("GradeName", "请选择年级"));
        for (JsonNode g : filter("Grades", "SchoolId", p("SchoolId"))) {
            list.add(pick(g, "GradeId", "GradeName"));
        }
        return array(list);
    }

    /** 某年级的班级：id 放 GradeId，名字放 GradeName，首项为 id 0 的占位 */
    private JsonNode classes() {
        List<JsonNode> list = new ArrayList<JsonNode>();
        list.add(obj().put("GradeId", 0).put("GradeName", "请选择班级"));
        for (JsonNode g : filter("Grades", "SchoolId", p("SchoolId"))) {
            if (!g.path("GradeName").asText().equals(p("GradeName"))) continue;
            for (JsonNode c : filter("Classes", "GradeId", g.path("GradeId").asText())) {
                list.add(obj().put("GradeId", c.path("ClassId").asInt()).put("GradeName", c.path("ClassName").asText()));
            }
        }
        return array(list);
    }

    private JsonNode subjects() {
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode s : filter("Subjects", "GradeRank", p("GradeRank"))) {
            list.add(pick(s, "SubjectId", "SubjectName"));
        }
        return array(list);
    }

    /** 一级考点(first 为 null)或某一级考点下的二级考点 */
    private JsonNode exPoints(String first) {
        ArrayNode result = MAPPER.createArrayNode();
        for (JsonNode e : filter("ExPoints", "SubjectId", p("SubjectID"))) {
            if (first == null) {
                result.add(e.path("First").asText());
            } else if (e.path("First").asText().equals(first)) {
                result.addAll((ArrayNode) e.path("Second"));
            }
        }
        return result;
    }

    private JsonNode homework(boolean finished) {
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode h : filter("Homework", "StuId", p("Uid"))) {
            if (h.path("Finished").asBoolean() == finished) list.add(h);
        }
        sortDesc(list, "Time");
        List<JsonNode> out = new ArrayList<JsonNode>();
        for (JsonNode h : page(list)) {
            out.add(pick(h, "Subject", "Content", "Time"));
        }
        return array(out);
    }

    /** 老师布置书面作业：每个学生一条 */
    private JsonNode sendHomework() {
        ObjectNode t = find("Teachers", "TeacherId", p("Uid"));
        if (t == null || p("WikiText").isEmpty()) return obj().put("State", "False");
        JsonNode s = find("Subjects", "SubjectId", t.path("SubjectId").asText());
        int sent = 0;
        for (String id : p("ReceiveUidList").split(",")) {
            JsonNode m = find("Members", "StuId", id.trim());
            if (m == null) m = find("Members", "ParentId", id.trim());
            if (m == null) continue;
            table("WrittenHomework").add(obj().put("RecId", nextId("WrittenHomework", "RecId"))
                    .put("Send_UserId", p("Uid")).put("Receive_UserId", m.path("StuId").asText())
                    .put("GradeId", p("GradeID")).put("SchoolId", t.path("SchoolId").asText())
                    .put("Chat_Content", p("WikiText"))
                    .put("Chat_Title", (s == null ? "" : s.path("SubjectName").asText()) + "书面作业")
                    .put("Chat_Date", time(new Date())).put("Remark", ""));
            sent++;
        }
        return obj().put("State", sent > 0 ? "True" : "False");
    }

    /** 学生收到的(Receive_UserId)或老师布置的(Send_UserId)书面作业 */
    private JsonNode writtenHomework(String userKey) {
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode w : filter("WrittenHomework", userKey, p("Uid"))) {
            if (!p("GradeID").isEmpty() && !w.path("GradeId").asText().equals(p("GradeID"))) continue;
            list.add(w);
        }
        sortDesc(list, "Chat_Date");
        List<JsonNode> out = new ArrayList<JsonNode>();
        for (JsonNode w : page(list)) {
            out.add(chat(w).put("UserName", user(w.path("Send_UserId").asText())[0])
                    .put("ReceiveUserName", user(w.path("Receive_UserId").asText())[0]));
        }
        return array(out);
    }

    private JsonNode papers() {
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode p : filter("Papers", "ClassId", p("GradeID"))) {
            list.add(pick(p, "TestPaperId", "TestPaperName"));
        }
        return array(list);
    }

    /** 学生、家长只看自己的成绩；老师、校长看整张试卷的，按分数从高到低 */
    private JsonNode marks() {
        JsonNode me = find("Members", "StuId", p("Uid"));
        if (me == null) me = find("Members", "ParentId", p("Uid"));
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode m : filter("Marks", "TestPaperId", p("PaperId"))) {
            if (me == null || m.path("StuId").asText().equals(me.path("StuId").asText())) list.add(m);
        }
        Collections.sort(list, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode a, JsonNode b) {
                return Double.compare(b.path("Score").asDouble(), a.path("Score").asDouble());
            }
        });
        List<JsonNode> out = new ArrayList<JsonNode>();
        for (JsonNode m : page(list)) {
            out.add(obj().put("StuName", user(m.path("StuId").asText())[0]).put("Score", m.path("Score").asText()));
        }
        return array(out);
    }

    /** 老师的积分记录：最近 N 个月，收入("1")或支出("0") */
    private JsonNode credits() {
        Calendar c = Calendar.getInstance();
        String period = p("StartTime");
        c.add(Calendar.MONTH, period.startsWith("最近三") ? -3 : period.startsWith("最近两") ? -2 : -1);
        String from = time(c.getTime());
        String type = p("CreditType").isEmpty() ? "1" : p("CreditType");
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode r : filter("Credits", "Teacherid", p("Uid"))) {
            if (r.path("Stype").asText().equals(type) && r.path("Sdatetime").asText().compareTo(from) >= 0) list.add(r);
        }
        sortDesc(list, "Sdatetime");
        return array(page(list));
    }

    /** 提分王通关记录：按学生、班级、科目、考点、类型和日期(含两端)筛选 */
    private JsonNode clearances() {
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode r : rows("Clearances")) {
            JsonNode m = find("Members", "StuId", r.path("StuId").asText());
            if (m == null || !p("GradeID").isEmpty() && !m.path("GradeId").asText().equals(p("GradeID"))) continue;
            if (!match(r, "StuId", "StudentID") || !match(r, "Tgsubject", "SubjectName")
                    || !match(r, "FirstExPoint", "FirstExPoint") || !match(r, "TGSpecialName", "SecondExPoint")
                    || !match(r, "TGType", "TGType")) continue;
            String date = r.path("Date").asText();
            if (!p("StartTime").isEmpty() && date.compareTo(p("StartTime")) < 0) continue;
            if (!p("EndTime").isEmpty() && date.compareTo(p("EndTime")) > 0) continue;
            list.add(r);
        }
        sortDesc(list, "Date");
        List<JsonNode> out = new ArrayList<JsonNode>();
        for (JsonNode r : page(list)) {
            out.add(pick(r, "Tgsubject", "Tgnum", "Jrtg", "TGSpecialName")
                    .put("TguserId", user(r.path("StuId").asText())[0]));
        }
        return array(out);
    }

    private boolean match(JsonNode r, String key, String param) {
        return p(param).isEmpty() || r.path(key).asText().equals(p(param));
    }

    /** 完善资料：学生、老师(班级、科目)、校长 */
    private JsonNode register(String type) {
        boolean student = type.equals("RegisterStudent");
        ObjectNode u = student ? find("Members", "StuId", p("Uid")) : find("Teachers", "TeacherId", p("Uid"));
        if (u == null || find("Schools", "SchoolId", p("SchoolId")) == null) return state(false);
        if (!type.equals("RegisterSchoolManager")) {
            JsonNode c = findClass(p("SchoolId"), p("GradeName"), p("ClassName"));
            if (c == null) return state(false);
            if (student) {
                u.put("GradeId", c.path("ClassId").asText());
            } else {
                // 老师的 Address 存的是班级 id(app 以它为班级)，所以不存填写的地址
                u.put("Address", c.path("ClassId").asText()).put("SubjectId", p("SubjectID"));
            }
        }
        if (!type.equals("RegisterTeacher") && !p("Address").isEmpty()) u.put("Address", p("Address"));
        u.put(student ? "StuName" : "TeacherName", p("UserName")).put("Mobile", p("MobileNum"))
                .put("SchoolId", p("SchoolId")).put("GradeRank", p("GradeRank")).put("Area", p("Provinces"))
                .put("City", p("Citys")).put("District", p("District"));
        return state(true);
    }

    /** 修改资料(学生或老师、校长)；有照片时保存，路径存为 ImageUrl */
    private JsonNode updateUserInfo() {
        ObjectNode u = find("Members", "StuId", p("Uid"));
        boolean student = u != null;
        if (u == null) u = find("Teachers", "TeacherId", p("Uid"));
        if (u == null) return state(false);
        u.put(student ? "StuName" : "TeacherName", p("UserName"));
        if (!p("PassWord").isEmpty()) u.put(student ? "StuPassword" : "TeaPassword", p("PassWord"));
        if (!p("Address").isEmpty()) u.put("Address", p("Address"));
        if (!p("Birthday").isEmpty()) u.put("Birthday", p("Birthday"));
        if (!p("ImageName").isEmpty() && upload.containsKey(p("ImageName"))) {
            u.put("ImageUrl", save("upload/head/", p("ImageName")));
        }
        return state(true);
    }

    private JsonNode updateParentPwd() {
        ObjectNode m = find("Members", "ParentId", p("Uid"));
        if (m == null || p("PassWord").isEmpty()) return state(false);
        m.put("Ppass", p("PassWord"));
        return state(true);
    }

    // ---------------------------------------------------------------- data helpers

    private String p(String key) {
        String v = prm.get(key);
        return v == null ? "" : v;
    }

    private static ObjectNode obj() {
        return MAPPER.createObjectNode();
    }

    private static ObjectNode state(boolean ok) {
        return obj().put("State", ok ? "true" : "false");
    }

    private static ArrayNode array(List<JsonNode> list) {
        return MAPPER.createArrayNode().addAll(list);
    }

    private static ObjectNode pick(JsonNode rec, String... keys) {
        ObjectNode o = obj();
        for (String k : keys) {
            if (rec.has(k)) o.set(k, rec.get(k));
        }
        return o;
    }

    private List<JsonNode> rows(String table) {
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode n : data.path(table)) list.add(n);
        return list;
    }

    private List<JsonNode> filter(String table, String key, String value) {
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode n : data.path(table)) {
            if (n.path(key).asText().equals(value)) list.add(n);
        }
        return list;
    }

    private ObjectNode find(String table, String key, String value) {
        List<JsonNode> list = filter(table, key, value);
        return list.isEmpty() || value.isEmpty() ? null : (ObjectNode) list.get(0);
    }

    private ObjectNode findMobile(String mobile) {
        ObjectNode u = find("Members", "Mobile", mobile);
        return u != null ? u : find("Teachers", "Mobile", mobile);
    }

    private JsonNode findClass(String schoolId, String gradeName, String className) {
        for (JsonNode g : filter("Grades", "SchoolId", schoolId)) {
            if (!g.path("GradeName").asText().equals(gradeName)) continue;
            for (JsonNode c : filter("Classes", "GradeId", g.path("GradeId").asText())) {
                if (c.path("ClassName").asText().equals(className)) return c;
            }
        }
        return null;
    }

    /** PageIndex 从 0 开始，PageSize 默认 10 */
    private List<JsonNode> page(List<JsonNode> list) {
        int size = p("PageSize").isEmpty() ? 10 : Integer.parseInt(p("PageSize"));
        int from = (p("PageIndex").isEmpty() ? 0 : Integer.parseInt(p("PageIndex"))) * size;
        return from >= list.size() ? new ArrayList<JsonNode>() : list.subList(from, Math.min(list.size(), from + size));
    }

    private static void sortDesc(List<JsonNode> list, final String key) {
        Collections.sort(list, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode a, JsonNode b) {
                return b.path(key).asText().compareTo(a.path(key).asText());
            }
        });
    }

    private String nextId(String table, String key) {
        int max = 0;
        for (JsonNode n : data.path(table)) max = Math.max(max, n.path(key).asInt());
        return String.valueOf(max + 1);
    }

    /** 学生或家长的 MemberBean；login 时带密码 */
    private ObjectNode member(JsonNode m, boolean parent, boolean login) {
        ObjectNode o = pick(m, MEMBER);
        if (login) {
            o.setAll(pick(m, "Ppass", "StuPassword"));
        }
        JsonNode c = find("Classes", "ClassId", m.path("GradeId").asText());
        JsonNode g = c == null ? null : find("Grades", "GradeId", c.path("GradeId").asText());
        o.put("Grade", g == null ? "" : g.path("GradeName").asText() + c.path("ClassName").asText());
        return o.put("ProviderName", parent ? "家长" : "学生");
    }

    /** 老师或校长的 TeacherBean；login 时带密码、积分(收入减支出)和任课数 ZCount */
    private ObjectNode teacher(JsonNode t, boolean login) {
        ObjectNode o = pick(t, TEACHER);
        if (login) {
            int point = 0;
            for (JsonNode r : filter("Credits", "Teacherid", t.path("TeacherId").asText())) {
                point += (r.path("Stype").asInt() == 1 ? 1 : -1) * r.path("Snum").asInt();
            }
            boolean teaching = find("Classes", "ClassId", t.path("Address").asText()) != null
                    && find("Subjects", "SubjectId", t.path("SubjectId").asText()) != null;
            o.put("TeaPassword", t.path("TeaPassword").asText()).put("Point", String.valueOf(point))
                    .put("ZCount", teaching ? 1 : 0);
        }
        return o;
    }

    /** id 对应的用户：{名字, 角色 id, 角色名}；未知时为空串 */
    private String[] user(String id) {
        ObjectNode m = find("Members", "StuId", id);
        if (m != null) return new String[]{m.path("StuName").asText(), "1", "学生"};
        m = find("Members", "ParentId", id);
        if (m != null) return new String[]{m.path("ParentName").asText(), "4", "家长"};
        m = find("Teachers", "TeacherId", id);
        if (m != null) {
            boolean manager = "校长".equals(m.path("ProviderName").asText());
            return new String[]{m.path("TeacherName").asText(), manager ? "3" : "2", manager ? "校长" : "老师"};
        }
        return new String[]{"", "", ""};
    }

    private String schoolOf(String id) {
        ObjectNode u = find("Members", "StuId", id);
        if (u == null) u = find("Members", "ParentId", id);
        if (u == null) u = find("Teachers", "TeacherId", id);
        return u == null ? "" : u.path("SchoolId").asText();
    }

    /** 保存上传的文件，返回其路径(各文件主机都以此路径提供) */
    private String save(String dir, String part) {
        String path = dir + System.currentTimeMillis() + "_" + uploadName.get(part);
        files.put(path, upload.get(part));
        return path;
    }

    private static String time(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
    }

    /** "today-N" 换成那天的 yyyy-MM-dd，"today-N HH:mm:ss" 换成 yyyy-MM-ddTHH:mm:ss */
    private static void resolveDates(JsonNode node) {
        Pattern day = Pattern.compile("today([+-]\\d+)?( \\d\\d:\\d\\d:\\d\\d)?");
        Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> f = fields.next();
            Matcher m = day.matcher(f.getValue().asText());
            if (f.getValue().isTextual() && m.matches()) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
                String d = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
                f.setValue(new TextNode(m.group(2) == null ? d : d + "T" + m.group(2).trim()));
            } else {
                resolveDates(f.getValue());
            }
        }
        if (node.isArray()) {
            for (JsonNode n : node) resolveDates(n);
        }
    }

    private void loadFiles(File dir, String prefix) throws IOException {
        File[] list = dir.listFiles();
        if (list == null) return;
        for (File f : list) {
            if (f.isDirectory()) {
                loadFiles(f, prefix + f.getName() + "/");
            } else {
                files.put(prefix + f.getName(), Files.readAllBytes(f.toPath()));
            }
        }
    }
}
