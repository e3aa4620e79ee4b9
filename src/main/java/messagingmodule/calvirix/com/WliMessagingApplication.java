/*
 * Sets up the messaging module from a custom Application. In onCreate it stores itself in a static
 * field so other code can reach the context through getApp. initMessagingModule creates the shared
 * DatabaseHandler once, initialises PreferenceUtil and HttpClient, and starts WliMessagingService
 * when it is not already running. getDatabaseHandler runs that initialisation on every call, so
 * asking for the handler can also start the service.
 */
package messagingmodule.calvirix.com;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import messagingmodule.calvirix.com.Services.WliMessagingService;
import com.calvirix.driver.utils.HttpClient;
import com.calvirix.driver.utils.PreferenceUtil;
import messagingmodule.calvirix.com.db.DatabaseHandler;

public class WliMessagingApplication extends Application {

    public static final String ACTION_MESSAGE_ARRIVED = "com.wli.messaging.action_message_arrived";
    public static final String ACTION_MESSAGE_UPLOADED = "com.wli.messaging.action_message_uploaded";
    public static final String ACTION_MESSAGE_READ = "com.wli.messaging.action_message_read";
    public static final String ACTION_SEND_NOW = "com.wli.messaging.action_send_now";

    public static final String APP_TYPE = "driver";


    /**
     * Null until the system calls onCreate, so getApp returns null before then.
     */
    static WliMessagingApplication _app;

    public static WliMessagingApplication getApp() {
        return _app;
    }

    DatabaseHandler databaseHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        _app = this;
    }

    /**
     * The handler is created only once, but checkInit and init are called on every invocation.
     * From Android O onward, startForegroundService is required, and the service must then call
     * startForeground promptly.
     */
    public void initMessagingModule(boolean skipServiceStart) {
        if (databaseHandler == null)
            databaseHandler = new DatabaseHandler(WliMessagingApplication.getApp());

        PreferenceUtil.checkInit(this);
        HttpClient.init(this);

        if (!skipServiceStart
                && !isServiceRunning(WliMessagingService.class)) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startForegroundService(new Intent(this, WliMessagingService.class));
            else
                startService(new Intent(this, WliMessagingService.class));
        }
    }


    public DatabaseHandler getDatabaseHandler() {

        initMessagingModule(false);

        return databaseHandler;
    }

    /**
     * Compares fully qualified class names against every running service the ActivityManager
     * reports. Integer.MAX_VALUE removes the result limit.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }



}
