/*
 * Shows the admin messages stored in the local database as a list, then marks them read once the
 * screen is built. onCreateView runs three steps in order. First initViews opens the data access
 * and finds the views. Then updateAdapter loads the messages and switches between the list and the
 * empty layout. Last, it sets the empty text and writes the read mark. The instance, list, adapter
 * and list view fields are static, so every instance shares them, and the newest one built
 * overwrites them.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.AdminMessageAdapter;
import app.constants.ParentalUtils;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.logging.ExceptionLogger;
import app.model.AppInfo;

import com.jalsafen.parentalcontrol.R;

import java.util.ArrayList;
import java.util.List;

public class AdminMessageFragment extends Fragment {

    /**
     * Set in initViews to the fragment whose view was built most recently. It is null until then
     * and is never cleared in this class.
     */
    public static AdminMessageFragment instance;
    public static List<AppInfo> messages;
    public static AdminMessageAdapter adapter;
    public static ListView messageListView;
    TextView emptyText;
    public LinearLayout listLayout;

    private ParentalDatabaseHelper dbHelper;
    private AppDataAccess dataAccess;

    public static AdminMessageFragment getInstance() {
        return instance;
    }

    private void initViews(View view) {
        try {
            instance = this;

            dbHelper = new ParentalDatabaseHelper(getActivity());
            dataAccess = new AppDataAccess(dbHelper, getActivity());

            listLayout = view.findViewById(R.id.adminMessageList_linearLayout);
            emptyText = view.findViewById(R.id.list_empty_textView);
            messageListView = view.findViewById(R.id.messageList);
            messageListView.setDividerHeight(0);

            messages = new ArrayList<>();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setEmptyText() {
        try {
            emptyText.setText(ParentalUtils.getLocalizedString(getContext(), R.string.list_empty));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void updateAdapter() {
        try {
            // A null result hides the list and shows the empty layout. Any non-null list, even an
            // empty one, is shown through a new adapter that replaces the one bound before.
            messages = dataAccess.getAdminMessages();
            if (messages == null) {
                messageListView.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
            } else {
                messageListView.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
                adapter = new AdminMessageAdapter(getActivity(), messages);
                messageListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ExceptionLogger.logException("updateAdapter admin message", ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_admin_message, container, false);
        try {
            initViews(view);

            // The messages are loaded and bound before markAdminMessagesRead runs, so the read
            // mark is written only after the list has been built.
            updateAdapter();
            setEmptyText();

            dataAccess.markAdminMessagesRead();

        } catch (Exception ex) {
            ExceptionLogger.logException("", ex);
        }

        return view;
    }

}
