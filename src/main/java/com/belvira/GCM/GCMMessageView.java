/*
 * Shows a pushed message text passed in the launching Intent. When the Intent also carries a
 * positive stored message ID, it marks that stored Message as read, saves it, and asks the main
 * screen, if one exists, to refresh its message list.
 */
package com.belvira.GCM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.belvira.R;
import com.belvira.dao.Message;
import com.belvira.db.DBManager;
import com.belvira.ui.MainActivity;

public class GCMMessageView extends Activity
{

    long messageID;
    String message;
    TextView txtmsg;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messageview);
        Intent i = getIntent();
        // getting attached intent data
        message = i.getStringExtra("message");
        // A missing extra yields 0, which skips the database update below while the text is still
        // shown.
        messageID = i.getLongExtra("messageID", 0);
        txtmsg = (TextView) findViewById(R.id.message);
        txtmsg.setText(message);

        if (messageID > 0)
        {
            Message msg = DBManager.getInstance().getDefaultSession().getMessageDao().load(messageID);
            // An ID with no stored row gives null here and is left untouched.
            if (msg != null)
            {
                // mark the message as viewed
                msg.setStatus(Message.STATUS_READED);
                msg.save();
                if (MainActivity.getInstance() != null)
                    MainActivity.getInstance().refreshMessages();
            }
        }
    }

}
