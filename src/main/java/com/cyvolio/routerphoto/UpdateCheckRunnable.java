/*
 * Worker-thread update check. It fetches the XML at the update_xml_url resource, parses it into
 * activity.updateInfo, and compares its version with the installed versionName. It sends 0 to
 * activity.handler when the server version is not newer and 1 when it is newer. It sends 2 when
 * anything throws, including network or parse errors.
 */
package com.cyvolio.routerphoto;

import android.os.Message;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateCheckRunnable implements Runnable
{
    final AboutActivity activity;

    public UpdateCheckRunnable(AboutActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        try
        {
            // 从资源文件获取服务器 地址
            String path = activity.getResources().getString(R.string.update_xml_url);
            // 包装成url的对象
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            // The 5000 ms limit covers only opening the connection; no read timeout is set.
            conn.setConnectTimeout(5000);
            InputStream is = conn.getInputStream();
            activity.updateInfo = UpdateXmlParser.parse(is);
            if (activity.compareVersions(activity.updateInfo.getVersion(), activity.versionName) <= 0)
            {
                // 版本号不高于当前版本
                Message msg = new Message();
                msg.what = 0;
                activity.handler.sendMessage(msg);
            }
            else
            {
                // 版本号不同 ，提示用户更新
                Message msg = new Message();
                msg.what = 1;
                activity.handler.sendMessage(msg);
            }
        }
        catch (Exception e)
        {
            // 连接异常
            Message message = new Message();
            message.what = 2;
            activity.handler.sendMessage(message);
            e.printStackTrace();
        }
    }
}
