/*
 * Shows one past chat transcript. It reads a JSON string from the "chat_content" intent extra and
 * parses it into a ChatHistory with ChatHistoryParser. The messages then go to a
 * ChatMessageAdapter in a vertical RecyclerView, scrolled to the end. Any exception during parsing
 * or setup shows an error dialog and closes the activity. onStart sets the screen name before the
 * base class's onStart runs.
 */
package com.teltario.ia.asusapp.Phone.LiveChat;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;

import com.teltario.ia.asusapp.BaseActivity2;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import org.json.JSONObject;

public class LiveChatHistoryDetailActivity extends BaseActivity2 {
    private final String tag = "LiveChatHistoryDetailActivity";
    private ChatMessageAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lc_history_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.lc_history);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.chat_recyclerview);
        String chat_content = getIntent().getStringExtra("chat_content");
        // Malformed JSON raises a JSONException, which the broad catch below handles in the same
        // way as any other setup failure.
        try {
            JSONObject jsonObject = new JSONObject(chat_content);
            ChatHistory history = ChatHistoryParser.getInstance().parseHistory(jsonObject);
            adapter = new ChatMessageAdapter(context, history.messages);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            recyclerView.setAdapter(adapter);
            // Jumps to the newest message; with three messages this scrolls to position 2.
            recyclerView.scrollToPosition(history.messages.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtil.showError(context);
            // Closes the activity right after the error dialog, so the user never sees an empty
            // transcript screen.
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        LogTool.log(tag, "onDestroyView", LogTool.InAndOut.In);
        super.onDestroy();
        LogTool.log(tag, "onDestroyView", LogTool.InAndOut.Out);
    }

    @Override
    public void onStart() {
        // Assigned before super.onStart, so the value is already set when the base class's onStart
        // runs.
        this.screenName = "AskHistory-ChatDetail";
        super.onStart();
    }

}
