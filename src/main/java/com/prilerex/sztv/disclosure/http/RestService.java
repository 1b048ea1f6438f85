/*
 * Static helpers that call the disclosure backends and turn their responses into model objects or
 * raw strings. Comments, the phone check and read statistics go through HttpClientPost to
 * Constant.IP; lists, columns and creating or editing posts go to OTHER_SERVER_URL through
 * HttpClientUtil or AppUtils. Most methods catch exceptions, print the stack trace and return
 * null, so callers must null-check; every call blocks the calling thread except the two statistics
 * methods, which start their own thread. Column lists and the top config fall back to a copy saved
 * through SharedprefUtil whenever the network result is empty or the request fails.
 */
package com.prilerex.sztv.disclosure.http;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.prilerex.sztv.disclosure.model.DisClosureAddColumn;
import com.prilerex.sztv.disclosure.model.DisclosureCommentSize;
import com.prilerex.sztv.disclosure.model.DisclosureComments;
import com.prilerex.sztv.disclosure.model.DisclosureMainTopModel;
import com.prilerex.sztv.disclosure.model.DisclosureModel;
import com.prilerex.sztv.disclosure.model.DisclosureModels;
import com.prilerex.sztv.disclosure.model.DisclosureMydisclouremainModel;
import com.prilerex.sztv.subway.util.AppUtils;
import com.prilerex.sztv.subway.util.JSONUtils;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.SharedprefUtil;
import com.prilerex.sztv.violation.util.HttpClientPost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取数据的类
 */
public class RestService {
    /**
     * Sent as appName by getCommonMap.
     */
    private static final String APPNAME = "1";

    /**
     * Connect and read timeouts passed with every HttpClientPost call in this class.
     */
    private static final int CONNECTIMEOUT = 20000;
    private static final int READTIMEOUT = 20000;
    public static final String SMALL_IMAGE = ".600X350.jpg"; // 压缩的图片的格式
    /**
     * Page size sent by getComment and getReplayComment; the list methods send the literal "15",
     * which matches it.
     */
    public static final int PAGESIZE = 15;
    public static final String OTHER_SERVER_URL = "http://news-server.example/";// 爆料频道接口链接

    /**
     * 添加评论
     */
    public static String addComment(String uid, String baoliao_id, String grade,
                                    String content, String replyed_id, String fid, String fuid) {
        String res = null;
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", uid);
            params.put("baoliao_id", baoliao_id);
            params.put("grade", grade);
            params.put("content", content);
            params.put("replyed_id", replyed_id);
            params.put("fid", fid);
            params.put("fuid", fuid);
            // Returns the raw response body, or null if building or sending the request threw.
            res = HttpClientPost.executePost(Constant.IP + "baoliao/comment/create", params, CONNECTIMEOUT, READTIMEOUT, "2");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 爆料列表中获取各条的评论数
     */
    public static ArrayList<DisclosureModel> getCommentSize(DisclosureModels models, int type) {
        // models and its news list must be non-null, since this line and the loop run before the
        // try.
        ArrayList<DisclosureModel> news = models.getNews();
        StringBuilder build = new StringBuilder();
        // Builds a comma-led id list: ids 7, 9 and 12 give ",7,9,12", and substring(1) below sends
        // "7,9,12".
        for (DisclosureModel s : news) {
            build.append(",").append(s.getId());
        }
        try {
            Map<String, String> params = new HashMap<String, String>();
            // With an empty news list the builder is empty, substring(1, 0) throws, and the catch
            // returns the empty list unchanged.
            params.put("object_id", build.substring(1, build.length()));
            params.put("baoliao_id", type + "");
            String result = HttpClientPost.executePost(Constant.IP + "baoliao/comment/getnum", params, CONNECTIMEOUT, READTIMEOUT, "2");
            JSONObject json = new JSONObject(result);
            DisclosureCommentSize size = new DisclosureCommentSize();
            size.setStatus(json.getInt("status"));
            size.setMsg(json.getString("msg"));
            if (json.has("data")) {
                // data maps each id string to its reply count; ids missing from data keep whatever
                // replynum they had.
                JSONObject data = new JSONObject(json.getString("data"));
                for (int i = 0; i < news.size(); i++) {
                    if (data.has(news.get(i).getId()))
                        news.get(i).setReplynum(data.getInt(news.get(i).getId()));
                }
                return news;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure returns the same list with counts left as they were, so this method never
        // returns null.
        return news;
    }

    /**
     * 获取评论
     */
    public static DisclosureComments getComment(String baoliao_id, int page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("baoliao_id", baoliao_id);
        params.put("page", page + "");
        params.put("pagesize", PAGESIZE + "");
        try {
            String commentInfo = HttpClientPost.executePost(Constant.IP + "baoliao/comment/list", params,
                    CONNECTIMEOUT, READTIMEOUT, "2");
            // Parses the whole response into DisclosureComments; any failure, including a failed
            // request, gives null.
            return JSONUtils.fromJson(commentInfo, new TypeToken<DisclosureComments>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 获取评论的回复
     */
    public static DisclosureComments getReplayComment(String comment_id, String page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("comment_id", comment_id);
        // page is already a String here, so appending "" leaves it unchanged.
        params.put("page", page + "");
        params.put("pagesize", PAGESIZE + "");
        try {
            String commentInfo = HttpClientPost.executePost(Constant.IP + "baoliao/comment/replylist", params,
                    CONNECTIMEOUT, READTIMEOUT, "2");
            // Uses the same model and the same null-on-failure rule as getComment, but pages
            // through replies to one comment.
            return JSONUtils.fromJson(commentInfo, new TypeToken<DisclosureComments>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 验证手机号是否存在
     */
    public static String checkMobile(String uid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        try {
            // Returns the raw server response for the caller to interpret, or null on any
            // exception.
            return HttpClientPost.executePost(Constant.IP + "baoliao/hack/checkmobile", params, CONNECTIMEOUT,
                    READTIMEOUT, "2");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 更新用户手机号
     */
    public static String updatePhone(String phone, String uid) {
        String res = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("mobile", phone);
        try {
            res = HttpClientPost.executePost(Constant.IP + "baoliao/hack/updateprofile", params, CONNECTIMEOUT,
                    READTIMEOUT, "2");
            // Only IOException is caught here; any other exception reaches the caller instead of
            // producing null.
            return res;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 增加阅读人数,自带了一个线程
     */
    public static void statisticsBtn(final int object_id) {
        // Fire-and-forget: each call starts a new thread, the response is discarded and an
        // IOException is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("object_id", object_id + "");
                    HttpClientPost.executePost(Constant.IP + "baoliao/stat/object", params, CONNECTIMEOUT,
                            READTIMEOUT, "2");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * 统计列表中阅读数
     */
    public static void statisticsMainList(final String baoliao_id) {
        // Same pattern as statisticsBtn, but counts a read of a list by baoliao_id.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("baoliao_id", baoliao_id);
                    HttpClientPost.executePost(Constant.IP + "baoliao/stat/list", params, CONNECTIMEOUT,
                            READTIMEOUT, "2");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }

    /**
     * 获取爆料中的二级页面的列表
     */
    public static DisclosureModels getMainDislosureList(int pageNum, String coloum_id) {
        Map<String, String> params = new HashMap<String, String>();
        // This endpoint uses the key "pageSize", unlike the "pagesize" key the comment endpoints
        // take.
        params.put("pageSize", "15");
        params.put("page", pageNum + "");
        params.put("column_id", coloum_id);
        try {
            // A GET request; the model is parsed from the body and null is returned on any
            // failure.
            String index = HttpClientUtil.executeGet(OTHER_SERVER_URL + "api/news/listpublic", params);
            return JSONUtils.fromJson(index, new TypeToken<DisclosureModels>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取首页栏目列表
     */
    public static ArrayList<DisclosureMainTopModel> getMainTop(Context context) {
        ArrayList<DisclosureMainTopModel> main = null;
        try {
            // The request URL doubles as the cache key: a non-empty parsed list is saved as raw
            // JSON, while a null or empty list is replaced by the last saved copy.
            String index = AppUtils.getdisclose(OTHER_SERVER_URL + "api/column/listCentoColumn");
            main = JSONUtils.fromJson(index, new TypeToken<ArrayList<DisclosureMainTopModel>>() {
            });
            if (main != null && main.size() != 0) {
                SharedprefUtil.save(context, OTHER_SERVER_URL + "api/column/listCentoColumn", index);
            } else {
                String news = SharedprefUtil.get(context, OTHER_SERVER_URL + "api/column/listCentoColumn", "");
                main = JSONUtils.fromJson(news, new TypeToken<ArrayList<DisclosureMainTopModel>>() {
                });
            }
            return main;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception; parses the cached copy instead, and if that throws too,
        // main keeps its earlier value, which may be null.
        String news = SharedprefUtil.get(context, OTHER_SERVER_URL + "api/column/listCentoColumn", "");
        try {
            main = JSONUtils.fromJson(news, new TypeToken<ArrayList<DisclosureMainTopModel>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return main;
    }

    /**
     * 获取我的爆料列表
     */
    public static DisclosureMydisclouremainModel getMyDiclosure(String creator_id, int pageNum) {
        DisclosureMydisclouremainModel myDislosureList;
        Map<String, String> params = new HashMap<String, String>();
        params.put("creator_id", creator_id);
        params.put("pageSize", "15");
        params.put("page", pageNum + "");
        try {
            // Lists posts by creator_id, fifteen per page, and returns null on any failure.
            String index = HttpClientUtil.executeGet(OTHER_SERVER_URL + "api/news/list", params);
            myDislosureList = JSONUtils.fromJson(index, new TypeToken<DisclosureMydisclouremainModel>() {
            });
            return myDislosureList;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取是否支持置顶
     */
    public static String getTopStatus(Context ctx) {
        // Returns the raw config string; save and fallback read use the same key, so an empty
        // response yields the last non-empty config, or the "" default if none was saved.
        String isableOrNot = AppUtils.getdisclose(Constant.IP + "baoliao/baoliao/getconfig");
        if (!TextUtils.isEmpty(isableOrNot)) {
            SharedprefUtil.save(ctx, OTHER_SERVER_URL + "/baoliao/baoliao/getconfig", isableOrNot);
        } else {
            isableOrNot = SharedprefUtil.get(ctx, OTHER_SERVER_URL + "/baoliao/baoliao/getconfig", "");
        }
        return isableOrNot;
    }

    /**
     * 添加爆料数据
     */
    public static String addDiclosure(String text, String videoId, ArrayList<String> picurls, String creator_id, String creator_name, String column_id, String mobile) {

        // Always sends all four picture keys: two urls fill pic1_url and pic2_url and leave the
        // other two empty; urls past the fourth are dropped. picurls must be non-null.
        String[] urlkeys = new String[]{"pic1_url", "pic2_url", "pic3_url", "pic4_url"};
        Map<String, String> param = new HashMap<>();
        param.put("text", text);
        param.put("videoId", videoId);
        for (int i = 0; i < urlkeys.length; i++) {
            if (i < picurls.size()) {
                param.put(urlkeys[i], picurls.get(i));
            } else {
                param.put(urlkeys[i], "");
            }
        }
        param.put("creator_id", creator_id);
        param.put("creator_name", creator_name);
        param.put("column_id", column_id);
        param.put("mobile", mobile);
        // A fixed source label is sent only with new posts; editDisclosue does not send it.
        param.put("source", "无线苏州Android");
        String result;
        try {
            // Returns the raw response body, or null when the post throws IOException.
            result = HttpClientUtil.executePost(OTHER_SERVER_URL + "api/news/add", param);
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * 编辑更新爆料数据
     */
    public static String editDisclosue(String id, String text, String videoId, ArrayList<String> picurls,
                                       String creator_id, String column_id) {

        // Same four-key picture rule as addDiclosure; an edit also sends id and leaves out
        // creator_name, mobile and source.
        String[] urlkeys = new String[]{"pic1_url", "pic2_url", "pic3_url", "pic4_url"};
        Map<String, String> param = new HashMap<>();
        param.put("text", text);
        param.put("videoId", videoId);
        for (int i = 0; i < urlkeys.length; i++) {
            if (i < picurls.size()) {
                param.put(urlkeys[i], picurls.get(i));
            } else {
                param.put(urlkeys[i], "");
            }
        }
        param.put("creator_id", creator_id);
        param.put("column_id", column_id);
        param.put("id", id);
        String result;
        try {
            // Returns the raw response body, or null on IOException; other exceptions reach the
            // caller.
            result = HttpClientUtil.executePost(OTHER_SERVER_URL + "api/news/edit", param);
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * 增加爆料的分类栏目
     */
    public static ArrayList<DisClosureAddColumn> getAddDiclosureType(Context ctx) {
        ArrayList<DisClosureAddColumn> column = null;
        try {
            // Uses the same cache fallback as getMainTop, keyed by this column-list URL.
            String news = AppUtils.getdisclose(OTHER_SERVER_URL + "api/column/listUserColumn");
            column = JSONUtils.fromJson(news, new TypeToken<ArrayList<DisClosureAddColumn>>() {
            });
            if (column != null && column.size() != 0) {
                SharedprefUtil.save(ctx, OTHER_SERVER_URL + "api/column/listUserColumn", news);
            } else {
                String news2 = SharedprefUtil.get(ctx, OTHER_SERVER_URL + "api/column/listUserColumn", "");
                column = JSONUtils.fromJson(news2, new TypeToken<ArrayList<DisClosureAddColumn>>() {
                });
            }
            return column;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception; falls back to the cached copy, and column stays null if
        // nothing parses.
        String news = SharedprefUtil.get(ctx, OTHER_SERVER_URL + "api/column/listUserColumn", "");
        try {
            column = JSONUtils.fromJson(news, new TypeToken<ArrayList<DisClosureAddColumn>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return column;
    }

    /**
     * Builds a new map on each call, so a caller can add request fields without touching another
     * caller's map.
     */
    private static HashMap<String, String> getCommonMap() {
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("deviceId", Constant.deviceId);
        maps.put("appVersion", Constant.appVersion);
        maps.put("appName", APPNAME);
        return maps;
    }

}
