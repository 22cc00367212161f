/*
 * Builds one vertical layout in code: five hinted input fields, then four buttons, then the result
 * text, in that order. Each button's listener reads and trims its fields only when it is clicked.
 * It passes them, with the activity itself as the callback, to the one shared session, and
 * whichever of succeed or fail is called replaces the result text.
 */
package app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adb.SetupSession;
import app.callback.ResultCallback;

import kotlin.text.StringsKt;

/** The launcher: one field per input, one button per job, and the job's result below them. */
public final class MainActivity extends Activity implements ResultCallback {
    public SetupSession session;
    public LinearLayout layout;
    public TextView result;

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.session = new SetupSession(this);
        this.layout = new LinearLayout(this);
        this.layout.setOrientation(LinearLayout.VERTICAL);
        EditText pairAddress = addField("Pairing address (IP:port)");
        EditText pairCode = addField("Pairing code");
        EditText connectAddress = addField("Connect address (IP:port)");
        EditText appPackage = addField("App package");
        EditText receiver = addField("Admin receiver");
        // The fields are read inside the listener, so the text sent is whatever the field holds at
        // click time, not at creation.
        addButton("Pair", view -> this.session.pair(text(pairAddress), text(pairCode), this));
        addButton("Connect", view -> this.session.connect(text(connectAddress), this));
        addButton("Set device owner", view -> this.session.setDeviceOwner(text(appPackage), text(receiver), this));
        // Disconnect takes no input, because the session supplies whatever serial the last
        // successful connect stored.
        addButton("Disconnect", view -> this.session.disconnect(this));
        // The result view is added after the buttons, so it always sits below them.
        this.result = new TextView(this);
        this.layout.addView(this.result);
        setContentView(this.layout);
    }

    @Override // app.callback.ResultCallback
    public final void succeed(String result) {
        this.result.setText(result);
    }

    @Override // app.callback.ResultCallback
    public final void fail(String code, String message, String details) {
        // Code and message go on the first line and details on the second, e.g.
        // fail("PAIR_FAILED", "m", "d") shows "PAIR_FAILED: m" above "d".
        this.result.setText(code + ": " + message + "\n" + details);
    }

    private EditText addField(String hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        this.layout.addView(field);
        return field;
    }

    private void addButton(String label, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(listener);
        this.layout.addView(button);
    }

    private static String text(EditText field) {
        return StringsKt.trim(field.getText()).toString();
    }
}
