/*
 * Shows the note of a Message handed in through the fragment arguments under "messageObject". It
 * marks that message read, saves it, and refreshes the main screen's messages when that screen
 * exists. Back navigation repaints the target messages list fragment.
 */
package com.belvira.GCM;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvira.R;
import com.belvira.dao.Message;
import com.belvira.ui.FragmentMessagesList;
import com.belvira.ui.MainActivity;
import com.belvira.ui.MyFragment;

public class GCMMessageViewFragment extends MyFragment
{

    TextView txtmsg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.messageview, container, false);
        txtmsg = (TextView) view.findViewById(R.id.message);
        // Arguments must be set before the view is created; a null message leaves the text view as
        // the layout defines it.
        Message msg = (Message) getArguments().getSerializable("messageObject");
        if (msg != null)
        {
            txtmsg.setText(msg.getNote());
            // mark the message as viewed
            msg.setStatus(Message.STATUS_READED);
            msg.save();
            if (MainActivity.getInstance() != null)
                MainActivity.getInstance().refreshMessages();

        }

        return view;
    }

    /**
     * Empty overrides: this screen has nothing to save, delete, repaint or title.
     */
    @Override
    public void action_save()
    {
    }

    @Override
    public void action_delete()
    {
    }

    @Override
    public void repaint()
    {
    }

    @Override
    public void setTitle()
    {
    }

    @Override
    public boolean onBackPressed()
    {
        // The target fragment must be a FragmentMessagesList or null, or the cast fails;
        // repainting lets the list redraw after this message was marked read.
        FragmentMessagesList fr = (FragmentMessagesList) getTargetFragment();
        if (fr != null)
        {
            fr.repaint();
        }
        return true;

    }

}
