/*
 * Runnable that gathers unsent items from its owner's map and posts each one. It then makes one
 * request carrying the owner's data and the newest reply id. Results go back through the Handler.
 */
package com.umeng.fb.a;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

class b implements Runnable {

    private final Handler b;

    final a_2 a;

    b(a_2 owner, Handler handler) {
        this.a = owner;
        this.b = handler;
    }

    @Override
    public void run() {
        List<g> postDevInfoDataList = new ArrayList<g>();
        List postDataList = new ArrayList();

        // 收集未发送成功的消息，之后逐条发送到服务器
        Date date = null;
        String replyId = "";
        // Unsent l or m items are queued. For f items only the latest date and its c value are
        // kept, so replyId stays empty when no f item exists.
        for (Map.Entry entry : (Set<Map.Entry>) a.h.entrySet()) {
            g sendData = (g) entry.getValue();
            if (sendData instanceof l || sendData instanceof m) {
                if (sendData.i_2 == h.NOT_SENT) {
                    postDevInfoDataList.add(sendData);
                }
            } else if (sendData instanceof f) {
                // 记录日期最新的一条
                if (date == null || date.compareTo(sendData.c()) < 0) {
                    date = sendData.c();
                    replyId = sendData.c;
                }
            }

        }
        postDataList.add(a.e);

        for (g sendData : postDevInfoDataList) {
            boolean success = new a.b.g(a.c).a(sendData);
            if (success) {
                Message msg = Message.obtain();
                // A what 2 message is sent only after a success, so arg1 is always 1.
                msg.what = 2;
                msg.obj = sendData;
                msg.arg1 = (success ? 1 : 0);
                b.sendMessage(msg);
            }
        }

        List replyList = new a.b.g(a.c).a(
                postDataList,
                replyId, a.g);

        Message msg = Message.obtain();
        // A what 1 message carries both the reply list and every queued item, including those that
        // failed to post.
        msg.what = 1;
        c tosendData = new c();
        // 此处将需要post的数据放入到msg中。
        tosendData.b = replyList;
        tosendData.a = postDevInfoDataList;

        msg.obj = tosendData;

        b.sendMessage(msg);
    }

}
