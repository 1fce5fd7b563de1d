/*
 * Gives the engine access to device details, system services, browser links, modal dialogs and
 * simple HTTP transfers through one Activity. Most methods are independent calls on that
 * Activity's services. showMessageBox is the exception: it keeps a running id counter and a queue
 * of pending ids, and the dialog it posts to the main thread later takes an id from that queue.
 * The network methods block until they finish, and they return an empty string or false on failure
 * instead of throwing.
 */
package com.bz.bige;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class bzOesRoot {
    private Activity mActivity = null;
    private ActivityManager.MemoryInfo mInfo = null;
    private ActivityManager mActivityManager = null;
    private GLSurfaceView mGLView = null;

    /**
     * The last id handed out by showMessageBox. It starts at 0, so the first dialog gets id 1.
     */
    private int messageBoxId = 0;
    /**
     * Ids that have been returned to callers but whose dialogs have not yet been built on the main
     * thread, oldest first.
     */
    private Vector<Integer> messageBoxIdList = new Vector<Integer>();

    public bzOesRoot(Activity activity, GLSurfaceView glview) {
        mActivity = activity;
        mGLView = glview;
        mActivityManager = (ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        mInfo = new ActivityManager.MemoryInfo();
    }
    public String getNetworkOperatorName() {
        TelephonyManager telMgr = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = telMgr.getPhoneType();
        // Only GSM and CDMA phone types report an operator name. Any other type, such as a device
        // with no phone radio, gets an empty string.
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_GSM:
            case TelephonyManager.PHONE_TYPE_CDMA:
                return telMgr.getNetworkOperatorName();
        }
        return "";
    }
    public String getDeviceName() {
        return Build.DEVICE;
    }
    public String getDeviceModel() {
        return Build.MODEL;
    }
    public void vibrate() {
        Vibrator v = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 300 milliseconds.
        v.vibrate(300);
    }
    public String getPhoneNumber(){
        TelephonyManager telMgr = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = telMgr.getLine1Number();
        Log.e("INFO","phoneNumber = "+phoneNumber);
        return phoneNumber;
    }
    public long getAvailMem() {
        // Refills the single MemoryInfo made in the constructor instead of allocating a new one on
        // each call.
        mActivityManager.getMemoryInfo(mInfo);
        return mInfo.availMem;
    }
    public void openUrl(String address) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        mActivity.startActivity(intent);
    }

    private String mType;
    private String mMsg;
    private String mBtnOk;
    private String mBtnCancel;
    /**
     * The new id is returned at once, and the dialog is built later on the main thread with this
     * call's text and buttons.
     */
    public int showMessageBox(String type, String msg, String btnOk, String btnCancel) {
        mType = type;
        mMsg = msg;
        mBtnOk = btnOk;
        mBtnCancel = btnCancel;

        // The id is reserved and queued before the runnable is posted, so the value returned below
        // already matches an entry in the queue.
        ++messageBoxId;
        messageBoxIdList.add(messageBoxId);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                int id = 0;
                // Each runnable takes the oldest queued id. For example, two quick calls return 1
                // and then 2; the first dialog built removes 1 and the second removes 2, so each
                // dialog's listeners report the id its caller got. If the queue is empty, the
                // current counter is used instead.
                if(messageBoxIdList.size() == 0) {
                    id = messageBoxId;
                }
                else {
                    id = messageBoxIdList.elementAt(0);
                    messageBoxIdList.removeElementAt(0);
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                dialog.setMessage(msg);
                DialogOkListener okListener = new DialogOkListener(mGLView);
                okListener.mId = id;

                dialog.setPositiveButton(btnOk, okListener);
                // An empty btnCancel leaves the dialog with only the positive button.
                if(btnCancel == null || !btnCancel.equals(""))
                {
                    DialogCancelListener cancelListener = new DialogCancelListener(mGLView);
                    cancelListener.mId = id;
                    dialog.setNegativeButton(btnCancel, cancelListener);
                }
                // The dialog cannot be dismissed by tapping outside it or pressing back, so it
                // closes only through one of its buttons.
                dialog.setCancelable(false);
                AlertDialog alert = dialog.create();
                alert.setTitle(type);
                alert.show();
            }
        });
        return messageBoxId;
    }
    public String getCountryCode() {
        Configuration config = mActivity.getResources().getConfiguration();
        Locale locale = config.locale;
        // Returns a language code rather than a country. Simplified Chinese gives "zh-Hans", and
        // any other locale gives its language, so a Korean locale gives "ko".
        if (locale.equals(Locale.SIMPLIFIED_CHINESE))
            return "zh-Hans";//简体中文
        else if (locale.equals(Locale.JAPANESE))
            return "ja";//일본어
        else
            return locale.getLanguage();
    }

    public void setFps(int fps)
    {
    }

    public int getAndroidOsVersion() {

        return Build.VERSION.SDK_INT;
    }
    private boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
    private boolean isTablet(Context context) {
        // The mask keeps only the screen size bits, and the size constants increase from small to
        // extra large, so both large and extra large screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    public boolean isTablet() {
        // Devices below Honeycomb are never reported as tablets, whatever their screen size.
        return isHoneycomb() && isTablet(mActivity);
    }

    public String connectHttpServerAndReceiveStringViaGet(String url) {
        HttpClient httpClient = null;
        HttpGet getRequest = null;
        String recString = "";

        try {
            Log.d( "connectHttpServerAndReceiveStringViaGet", "conect url = " + url );

            httpClient = new DefaultHttpClient();
            getRequest = new HttpGet(url);
            // Runs a blocking GET on the calling thread. If the response has no body, or any
            // exception occurs, the method returns an empty string.
            HttpResponse response = httpClient.execute(getRequest);
            HttpEntity ent = response.getEntity();
            if (ent != null) {
                recString = EntityUtils.toString(ent);
                Log.d("connectHttpServerAndReceiveStringViaGet", "response = " + recString);
            }
        } catch (Exception e) {
            Log.e("connectHttpServerAndReceiveStringViaGet", e.toString());
            e.printStackTrace();
        }

        return recString;
    }

    /**
     * 인터네트를 통해 해당 url의 데드를 받는다.
     * @param url =  접속할 서버의 url
     * @param fileName = 지정된 위치(/data/data/경로/files/)에 file name으로 보관
     * @return : boolean형식으로 성공여부 반환한다.
     */
    public boolean downloadFileFromUrlWrapper(String url, String fileName) {
        boolean ret = false;
        try {
            Log.d("downloadFileFromUrlWrapper", "from" + url);
            URL u = new URL(url);

            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            // Waits at most 10 seconds to connect. The timeout covers connecting only, not reading
            // the body.
            conn.setConnectTimeout(10000);
            conn.setUseCaches(false);
            // Only HTTP 200 saves a file and returns true. Any other status disconnects and
            // returns false.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                File filesDir = mActivity.getApplicationContext().getFilesDir();
                // The file goes into the app's private files directory and replaces any file
                // already there with the same name.
                File file = new File(filesDir+"/"+fileName);
                FileOutputStream fos = new FileOutputStream(file);
                InputStream is = conn.getInputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                int totalLen = 0;
                // Copies the body in 1024-byte chunks and adds up totalLen only for the log line
                // below.
                while ((len = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                    totalLen += len;
                }
                fos.close();
                is.close();
                conn.disconnect();
                Log.d("downloadFileFromUrlWrapper", "downloaded " + totalLen);
                ret = true;
            }
            else {
                conn.disconnect();
            }
        }
        catch (Exception e) {
            Log.e("downloadFileFromUrlWrapper", e.toString());
            e.printStackTrace();
        }

        if(ret == false) {
            Log.e("downloadFileFromUrlWrapper", "downloaded fail "+url);
        }

        return ret;
    }
    public String connectHttpServerAndReceiveStringViaPost(String url, String msg, boolean bRec) {
        String recString = "";
        String line = "";
        try {
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setUseCaches(false);
            OutputStream os = conn.getOutputStream();
            // Sends msg as the request body encoded in UTF-8. The content type says it is
            // form-encoded, so the caller must provide the msg already in that format.
            os.write(msg.getBytes("UTF-8"));
            os.flush();
            os.close();
            InputStream is = conn.getInputStream();
            // When bRec is false the response is not read and the method returns an empty string,
            // but the response stream is still opened, which waits for the server to reply.
            if(bRec) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);

                StringBuffer buffer = new StringBuffer();
                while( (line = reader.readLine()) != null) {
                    // Adds a newline after each line and then trims the result, so leading and
                    // trailing whitespace, including the last newline, is dropped.
                    buffer.append(line + "\n");
                }
                recString = buffer.toString();
                recString = recString.trim();
            }
            is.close();
            conn.disconnect();
        } catch (Exception e) {
            Log.e( "bzOesRoot.connectHttpServerAndReceiveStringViaPost", e.toString() );
            e.printStackTrace();
        }

        return recString;
    }

    // 유니크한 ID를 얻는다.
    public String getUUID() {
        // Returns whatever Installation.id gives for the application context.
        return Installation.id(mActivity.getApplicationContext());
    }

    // 기기 ID는 구현되어 있지 않아 고정값을 돌려준다.
    public String getDeviceID() {
        return "noop";
    }
}
