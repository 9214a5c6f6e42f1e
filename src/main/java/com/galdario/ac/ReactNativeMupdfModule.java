/*
 * Exposes native methods to React Native JavaScript for four jobs: reading and resetting values
 * kept in SharedPreferences, saving and loading an offline string in a serialized file, launching
 * the PDF viewer and video player, and sharing a log file by mail. Methods that return a value do
 * so through a Promise, openPdf answers through a Callback, and the rest return nothing. The two
 * offline methods are synchronized on the module, so a save and a load on the same instance never
 * overlap. The activity-starting methods work from the current activity.
 */
package com.galdario.ac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.artifex.mupdf.mini.DocumentActivity;
import com.artifex.mupdf.mini.YoutubeVideoActivity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import javax.annotation.Nonnull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactNativeMupdfModule extends ReactContextBaseJavaModule {

  /**
   * Replaced by a new stream on each offline read and used only inside getOfflineDataForPhone.
   */
  private ObjectInputStream objectInputStream;


  public ReactNativeMupdfModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @ReactMethod
  public void loadData(Promise promise) {
    // The app's context, unlike the current activity, is there while the app is in the background.
    Context context = getReactApplicationContext();
    // Resolves with the stored reading flag, or false when the key has never been written.
    SharedPreferences prefs = context.getSharedPreferences("ReaderDocument", Context.MODE_PRIVATE);
    promise.resolve(prefs.getBoolean("isPDFReadingActive", false));
  }

  @ReactMethod
  public void setPDFReadingActiveStatus(Promise promise) {
    Context context = getReactApplicationContext();
    SharedPreferences prefs = context.getSharedPreferences("ReaderDocument", Context.MODE_PRIVATE);
    // Only ever stores false; apply updates the in-memory value at once and writes to disk in the
    // background, so the promise resolves without waiting for the disk.
    prefs.edit().putBoolean("isPDFReadingActive", false).apply();
    promise.resolve(true);
  }

  @ReactMethod
  public void getOldUserSignInStatus(Promise promise) {
    Context context = getReactApplicationContext();
    // This preferences file is named after the package, unlike the fixed file names the other
    // methods use.
    SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    int isLoggedIn = settings.getInt("isLogin", 0);
    // Only a stored 1 counts as signed in; a missing key defaults to 0 and resolves false.
    promise.resolve(isLoggedIn == 1);
  }
  @ReactMethod
  public void getGUID(Promise promise) {
    Context context = getReactApplicationContext();
    SharedPreferences prefs = context.getSharedPreferences("OneComAppPrefs", Context.MODE_PRIVATE);
    Log.d("oldGUID", prefs.getAll().toString());
    // Resolves with an empty string when no guid is stored.
    String oldGUID = prefs.getString("guid", "");
    Log.d("oldGUID", oldGUID);
    promise.resolve(oldGUID);
  }
  @ReactMethod
  public void getPushToken(Promise promise) {
    Context context = getReactApplicationContext();
    SharedPreferences prefs = context.getSharedPreferences("PushToken", Context.MODE_PRIVATE);
    // As with the guid, a missing token resolves as an empty string.
    String oldPushToken = prefs.getString("pushToken", "");
    Log.d("oldGpushToken", oldPushToken);
    promise.resolve(oldPushToken);
  }


  /**
   * There is no promise or callback, so an I/O failure is only logged and the JavaScript caller
   * can't tell whether the save worked.
   */
  @ReactMethod
  public synchronized void  saveDataAsOfflineForPhone(String magazinesData,String filePath) {

    // The string is serialized as a Java object into magazinesForPhone.ser inside the given
    // directory, replacing any earlier file; the file is closed however the write ends.
    try (FileOutputStream fileOut = new FileOutputStream(filePath+"/magazinesForPhone.ser")) {
      ObjectOutputStream out = new ObjectOutputStream(fileOut);
      out.writeObject(magazinesData);
      out.close();
    } catch (IOException i) {
      Log.e("OneComsOfflineManager","saving data in offline mode for phone");
      i.printStackTrace();
    }
  }

  @ReactMethod
  public synchronized void getOfflineDataForPhone(String filePath,Promise promise){
    String magazinesData="";
    Log.d("The filePath is",filePath);
    // Opens the file saveDataAsOfflineForPhone writes in the same directory and casts its single
    // object back to a String.
    try (FileInputStream fileIn = new FileInputStream(filePath+"/magazinesForPhone.ser")) {
      objectInputStream = new ObjectInputStream(fileIn);
      String storedData = (String) objectInputStream.readObject();
      if (storedData != null) {
        magazinesData=storedData;
        promise.resolve(magazinesData);

      }
    } catch (IOException i) {
      Log.e("OneComsOfflineManager","getting data in offline mode for phone");
      magazinesData="";
      i.printStackTrace();
    } catch (ClassNotFoundException c) {
      Log.e("OneComsOfflineManager","getting data in offline mode for phone");
      magazinesData="";
      c.printStackTrace();
    }
    // A missing file, a read error or an unknown class leaves magazinesData empty, so in those
    // cases the promise resolves with an empty string.
    promise.resolve(magazinesData);
  }

  /**
   * Expects a JSON array of objects and keeps only the first key of each, with its string value;
   * for [{"12":"a"},{"15":"b"}] the map is 12→a, 15→b. A repeated key keeps the later value, and
   * on a parse error the entries gathered so far are returned.
   */
  public HashMap<String, String> convertToHashMap(String data) {

    HashMap<String, String> closedMagazines = new HashMap<>();
    try {
      JSONArray jsonArray = new JSONArray(data);
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject jsonObject = jsonArray.getJSONObject(i);
        String propertyName = (String) jsonObject.names().get(0);
        closedMagazines.put(propertyName, jsonObject.getString(propertyName));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return closedMagazines;
  }

  @ReactMethod
  public void openPdf(String pdfPath, int pageNo, ReadableMap productInfo, String pushToken, String guid,String userKey,String serverURL,Callback successCallback) {
    Log.d("The magzine name ","here to open pdf"+productInfo);
    Log.d("The push token ","push token "+pushToken);
    Log.d("The guid ","guid  "+guid);
    Log.d("The userKey ","userKey "+userKey);
    Log.d("The serverURL ","serverURL  "+serverURL);
    String pdfDirectory;
    final String[] pathFragments = pdfPath.split("/");
    Log.d("The pdf path is", (""+pathFragments));
    Log.d("The magzine name ",productInfo.getString("productName"));
    pdfDirectory="";
    // Drop the leading empty segment and the last two segments of the path
    for(int i=1; i<pathFragments.length-2; i++){
      pdfDirectory=pdfDirectory.concat("/"+pathFragments[i]);
    }
    // For pdfPath "/a/b/c/x.pdf" the fragments are "", a, b, c, x.pdf; the loop appends a and b,
    // and this line makes "/a/b/". A path with fewer than four fragments gives just "/".
    pdfDirectory = pdfDirectory.concat("/");

    Log.d("The pdf path is", pdfDirectory);
    Activity activity = getCurrentActivity();
    // The intent's data points at tempdecoded.pdf in the app's files directory, while the real
    // document path travels separately in the file extra.
    String filePath = activity.getFilesDir() + "/tempdecoded.pdf";
    Uri uri = Uri.parse(filePath);
    Intent intent = new Intent(activity, DocumentActivity.class);
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(uri);
    intent.putExtra("file", pdfPath);
    intent.putExtra("folderPath",pdfDirectory);
    intent.putExtra("magName",productInfo.getString("productName"));
    intent.putExtra("magId",productInfo.getString("productId"));
    intent.putExtra("pageno",pageNo);
    intent.putExtra("pushToken",pushToken);
    intent.putExtra("guid",guid);
    intent.putExtra("userKey",userKey);
    intent.putExtra("serverURL",serverURL);
    intent.putExtra("magId",productInfo.getString("productId"));
    // When freeflow is absent or has no id, the exception is caught and pdfId falls back to "0";
    // ff_pages below follows the same rule.
    try{
      intent.putExtra("pdfId",productInfo.getMap("freeflow").getString("id"));
    }catch (Exception e){
      intent.putExtra("pdfId","0");
    }
    try{
      intent.putExtra("ff_pages",productInfo.getMap("freeflow").getString("ff_pages"));
    }catch (Exception e){
      intent.putExtra("ff_pages","0");
    }

    activity.startActivity(intent);

    successCallback.invoke("show pdf complete");
  }

  @ReactMethod
  public  void playYoutubeVideo(String videoUrl) {

    Activity activity = getCurrentActivity();
    // The URL reaches YoutubeVideoActivity only as the mUrl extra.
    Intent intent = new Intent(activity, YoutubeVideoActivity.class);
    System.out.println("youtube url=="+videoUrl);
    intent.putExtra("mUrl",videoUrl);
    activity.startActivity(intent);
  }

  @ReactMethod
  public void sendLogs(String logPath, String version, String deviceType) {
    Activity activity = getCurrentActivity();
    System.out.println("errorrr===");
    try {
      System.out.println("11errorrr===");
      File fileLocation = new File(logPath);
      // The provider authority is the package name, so the file must lie inside a path that
      // provider shares; otherwise this throws and the catch only prints it.
      Uri path = FileProvider.getUriForFile(activity, activity.getPackageName(), fileLocation);
      System.getProperty("os.version");
      Intent emailIntent = new Intent(Intent.ACTION_SEND);
      emailIntent.setType("text/plain");
      emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@publisher.example"});
      emailIntent.putExtra(Intent.EXTRA_TEXT, version);
      emailIntent.putExtra(Intent.EXTRA_SUBJECT, deviceType + " - " + "Logs Attachment");
      emailIntent.putExtra(Intent.EXTRA_STREAM, path);
      // Lets the chosen app read the content URI without a storage permission of its own.
      emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      // Request code 12 is passed back to the current activity's onActivityResult when the chooser
      // returns.
      activity.startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), 12);
      System.out.println("22errorrr===");
    } catch (Exception e) {
      System.out.println("errorrr===" + e.getMessage());
      System.out.println("33errorrr===");
      e.printStackTrace();
    }
  }

  @Nonnull
  @Override
  public String getName() {
    // JavaScript reaches these methods under this name.
    return "ReactNativeMupdfModule";
  }
}
