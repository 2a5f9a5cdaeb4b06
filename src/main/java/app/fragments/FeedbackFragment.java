/*
 * Shows a feedback screen with two separate send paths: a three-emoji satisfaction rating, and a
 * typed message whose category comes from a spinner. Tapping an emoji only stores a pair through
 * AppDataAccess, with the rating first and 1 second. That rating is sent when the satisfaction
 * send label is tapped, or on resume while the second value is 1. Both send paths check
 * connectivity, put a progress bar in place of their label and start the Communication service
 * with a numeric action string and extras. onCreateView must run first, since it builds the
 * database access objects and binds every view used elsewhere.
 */
package app.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.net.connectivity.ConnectivityChecker;
import app.constants.AppConstants;
import app.constants.ParentalUtils;
import app.logging.ExceptionLogger;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.model.IntPair;

import com.jalsafen.parentalcontrol.Dialogs.DialogHelper;
import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Services.Communication;

public class FeedbackFragment extends Fragment {


    /**
     * Static handle to the last fragment whose view was created. It is assigned in onCreateView
     * and returned by getInstance, so it is null until then.
     */
    public static FeedbackFragment instance;
    public TextView ideaLabel;
    /**
     * The database helper and the data access layer built on it are both created in onCreateView.
     * They are used to read and store the satisfaction pair.
     */
    private ParentalDatabaseHelper store;
    private AppDataAccess manager;
    public TextView saveLabel;
    public TextView satisfactionSaveLabel;
    public TextView imeiLabel;
    public TextView typeLabel;
    public TextView complimentLabel;
    public TextView normalLabel;
    public TextView complaintLabel;
    public TextView contentLabel;
    public Spinner typeSpinner;
    public EditText textInput;
    public ProgressBar satisfactionProgress;
    public ProgressBar feedbackProgress;
    ImageView happyIcon;
    ImageView normalIcon;
    ImageView sadIcon;
    ImageView arrowIcon;
    /**
     * Feedback category sent with the text, from 1 to 3. It starts at 1, which matches spinner
     * position 0 before any selection event arrives.
     */
    int feedbackType = 1;


    /**
     * Return the current fragment instance
     *
     * @return fragment instance
     */
    public static FeedbackFragment getInstance() {
        return instance;
    }

    /**
     * Show the stored satisfaction and start the service to send it to the server when flagged
     *
     */

    private void sendSatisfaction() {

        // The pair's first value is the rating (0 sad, 1 normal, 2 happy, matching the icons lit
        // below). The second is a flag that every emoji tap stores as 1. A null pair means no
        // rating is stored, and then nothing is shown or sent.
        IntPair intPair = manager.getSatisfaction();

        if (intPair != null) {
            int satisfactionType = intPair.getFirst();
            int isSent = intPair.getSecond();

            // Exactly one icon gets its coloured drawable. A rating outside 0 to 2 leaves all
            // three grey, as onResume set them just before this call.
            if (satisfactionType == 0) {
                happyIcon.setImageResource(R.drawable.ic_happy_cute_color_gray);
                sadIcon.setImageResource(R.drawable.ic_sad_cute_color);
                normalIcon.setImageResource(R.drawable.ic_smiling_gray);
            } else if (satisfactionType == 1) {
                happyIcon.setImageResource(R.drawable.ic_happy_cute_color_gray);
                sadIcon.setImageResource(R.drawable.ic_sad_cute_color_gray);
                normalIcon.setImageResource(R.drawable.ic_smiling);
            } else if (satisfactionType == 2) {
                happyIcon.setImageResource(R.drawable.ic_happy_cute_color);
                sadIcon.setImageResource(R.drawable.ic_sad_cute_color_gray);
                normalIcon.setImageResource(R.drawable.ic_smiling_gray);
            }

            // A pending rating is resent each time the fragment resumes, as long as the flag read
            // back is 1. This method never changes the stored pair.
            if (isSent == 1) {
                // When offline, the resend is skipped silently with no dialog, unlike the send
                // button. The next resume checks the stored pair again.
                if (!ConnectivityChecker.isConnected()) {

                    return;
                }
                Intent intent = new Intent(getActivity(), Communication.class);
                // Action "4" is the same request the satisfaction send button builds. The rating
                // travels as a string under typeKey.
                intent.setAction(String.valueOf(4));

                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.typeKey, String.valueOf(satisfactionType));
                // isUserActionKey is false here because this send comes from onResume rather than
                // a tap; the button path sets it to true.
                bundle.putBoolean(AppConstants.isUserActionKey, false);
                intent.putExtras(bundle);

                getActivity().startService(intent);
            }
        }
    }

    /**
     * Reset the satisfaction icons, show the imei code and the stored satisfaction
     *
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // The icons are reset to grey first, so sendSatisfaction only has to colour the stored
            // choice, and a missing pair leaves all three grey.
            happyIcon.setImageResource(R.drawable.ic_happy_cute_color_gray);
            sadIcon.setImageResource(R.drawable.ic_sad_cute_color_gray);
            normalIcon.setImageResource(R.drawable.ic_smiling_gray);
            // onResume runs after onCreateView, so this text, built from the device's Android id,
            // replaces the one applyTexts set there.
            imeiLabel.setText(ParentalUtils.getLocalizedString(getActivity(), R.string.imei_code, ParentalUtils.getAndroidId(getActivity())));
            sendSatisfaction();
        } catch (Exception e) {
            // Any failure here is logged rather than crashing the screen, including views left
            // null by an earlier failure in onCreateView.
            ExceptionLogger.logException("", e);
        }
    }

    /**
     * Display the progress bar while connecting to server to save feedback
     *
     * @param show true to display progress bar otherwise false to hide
     */
    public void showFeedbackProgress(boolean show) {
        try {
            if (show) {
                // The progress bar takes the place of the send label, so the label cannot be
                // tapped again while the bar is shown.
                feedbackProgress.setVisibility(View.VISIBLE);
                saveLabel.setVisibility(View.GONE);
            } else {
                feedbackProgress.setVisibility(View.GONE);
                saveLabel.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Change all texts on the screen
     *
     */
    public void applyTexts() {
        try {
            // This method is public, so it can be called again to reload every string on the
            // screen through ParentalUtils.getLocalizedString.
            typeLabel.setText(ParentalUtils.getLocalizedString(getContext(), R.string.select_type_of_feedback));
            complimentLabel.setText(ParentalUtils.getLocalizedString(getContext(), R.string.compliment));
            normalLabel.setText(ParentalUtils.getLocalizedString(getContext(), R.string.normal));
            ideaLabel.setText(ParentalUtils.getLocalizedString(getContext(), R.string.idea));
            complaintLabel.setText(ParentalUtils.getLocalizedString(getContext(), R.string.complaint));
            satisfactionSaveLabel.setText(ParentalUtils.getLocalizedString(getContext(), R.string.send));
            contentLabel.setText(ParentalUtils.getLocalizedString(getContext(), R.string.tell_us_how_do_you_feel_with_padvish_supervisor_by_clicking_on_an_emoji_or_leave_a_comment_to_help_to_improve_us));
            saveLabel.setText(ParentalUtils.getLocalizedString(getContext(), R.string.send));
            imeiLabel.setText(ParentalUtils.getLocalizedString(getContext(), R.string.imei_code, 1));
            textInput.setHint(ParentalUtils.getLocalizedString(getContext(), R.string.text));

            textInput.setImeActionLabel(ParentalUtils.getLocalizedString(getContext(), R.string.save), EditorInfo.IME_ACTION_DONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Display the progress bar while connecting to server to save satisfaction
     *
     * @param show true to display progress bar otherwise false to hide
     */

    public void showSatisfactionProgress(boolean show) {
        try {
            if (show) {
                // This is the same swap as showFeedbackProgress, but for the satisfaction label.
                // It is public, so code reaching this fragment through getInstance can hide the
                // bar again.
                satisfactionProgress.setVisibility(View.VISIBLE);
                satisfactionSaveLabel.setVisibility(View.GONE);
            } else {
                satisfactionProgress.setVisibility(View.GONE);
                satisfactionSaveLabel.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * Initialize the view objects and variables
     *
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated outside the try. That way the view is still returned if a later
        // step fails, with the fields after the failing step left null.
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        try {
            // This is set before anything else, so getInstance returns this fragment as soon as
            // its view is being built.
            instance = this;
            store = new ParentalDatabaseHelper(getActivity());
            manager = new AppDataAccess(store, getActivity());

            satisfactionProgress = view.findViewById(R.id.satisfaction_progressBar);
            feedbackProgress = view.findViewById(R.id.feedback_progressBar);
            typeSpinner = view.findViewById(R.id.textType_spinner);
            happyIcon = view.findViewById(R.id.satisfaction_happy);
            normalIcon = view.findViewById(R.id.satisfaction_normal);
            sadIcon = view.findViewById(R.id.satisfaction_sad);
            textInput = view.findViewById(R.id.text_editText);
            arrowIcon = view.findViewById(R.id.arrowSpinner_imageView);
            ideaLabel = view.findViewById(R.id.select_idea);
            saveLabel = view.findViewById(R.id.try_Save_textView);
            imeiLabel = view.findViewById(R.id.imei_textView);
            satisfactionSaveLabel = view.findViewById(R.id.satisfaction_Save_textView);
            typeLabel = view.findViewById(R.id.select_type_of_feedback_textView);
            complimentLabel = view.findViewById(R.id.compliment_textView);
            normalLabel = view.findViewById(R.id.normal_textView);
            complaintLabel = view.findViewById(R.id.complaint_textView);
            contentLabel = view.findViewById(R.id.feedback_content_textView);


            // applyTexts runs only after every label is bound, since it writes to each of them.
            applyTexts();

            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The selected view can be null before the spinner has laid out. It is
                        // cast to TextView, so the spinner's item layout has to be a TextView.
                        if (typeSpinner != null && typeSpinner.getSelectedView() != null) {
                            ((TextView) typeSpinner.getSelectedView()).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        }
                        // Positions 0, 1 and 2 map to types 1, 2 and 3. Any other position keeps
                        // the previous type.
                        switch (position) {
                            case 0:

                                feedbackType = 1;
                                break;

                            case 1:

                                feedbackType = 2;
                                break;
                            case 2:

                                feedbackType = 3;


                                break;
                        }

                    } catch (Exception e) {
                        ExceptionLogger.logException("", e);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            satisfactionSaveLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The rating is read from storage, not from the icons. If nothing has been
                        // stored yet, a tap only shows a toast.
                        IntPair intPair = manager.getSatisfaction();
                        if (intPair == null) {
                            Toast.makeText(getActivity(), ParentalUtils.getLocalizedString(getActivity(), R.string.select_type_of_feedback), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // The bar is shown before the connectivity check, so the offline return
                        // below has to hide it again.
                        showSatisfactionProgress(true);

                        int satisfactionType = intPair.getFirst();

                        if (!ConnectivityChecker.isConnected()) {
                            showSatisfactionProgress(false);

                            // The dialog is shown when none exists yet, or when the existing one
                            // is closed.
                            if (DialogHelper.connectionDialog != null) {
                                if(!DialogHelper.connectionDialog.isShowing()) {
                                    DialogHelper.showConnectionDialog(getActivity(), false);
                                }
                            } else {
                                DialogHelper.showConnectionDialog(getActivity(), false);
                            }

                            return;
                        }

                        // The stored rating is sent with isUserActionKey true, which sets this
                        // send apart from the resend in sendSatisfaction.
                        Intent intent = new Intent(getActivity(), Communication.class);
                        intent.setAction(String.valueOf(4));

                        Bundle bundle = new Bundle();
                        bundle.putString(AppConstants.typeKey, String.valueOf(satisfactionType));
                        bundle.putBoolean(AppConstants.isUserActionKey, true);
                        intent.putExtras(bundle);

                        getActivity().startService(intent);



                    } catch (Exception e) {
                        // The bar is hidden on failure so the send label comes back and the user
                        // can retry.
                        showSatisfactionProgress(false);
                        ExceptionLogger.logException("", e);
                    }
                }
            });

            arrowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Tapping the arrow image opens the spinner's list, as if the spinner
                        // itself had been tapped.
                        typeSpinner.performClick();
                    } catch (Exception e) {
                        ExceptionLogger.logException("", e);
                    }
                }
            });
/**
 * Click listener to send the feedback text to the server
 *
 * */
            saveLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String text = textInput.getText().toString();

                        // Only an empty string is rejected. Text made only of spaces has a nonzero
                        // length and is sent as typed.
                        if (text.length() == 0) {
                           Toast.makeText(getActivity(), ParentalUtils.getLocalizedString(getActivity(), R.string.insert_text), Toast.LENGTH_LONG).show();
                            return;
                        }

                        showFeedbackProgress(true);

                        if (!ConnectivityChecker.isConnected()) {
                            // The label is restored before the dialog so the user can retry once
                            // back online.
                            showFeedbackProgress(false);


                            if (DialogHelper.connectionDialog != null) {
                                if(!DialogHelper.connectionDialog.isShowing()) {
                                    DialogHelper.showConnectionDialog(getActivity(), false);
                                }
                            } else {
                                DialogHelper.showConnectionDialog(getActivity(), false);
                            }
                            return;
                        }

                        Intent intent = new Intent(getActivity(), Communication.class);
                        // Action "2" sends the text under textKey and feedbackType as a string
                        // under typeKey. Unlike the satisfaction request, no isUserActionKey extra
                        // is added.
                        intent.setAction(String.valueOf(2));

                        Bundle bundle = new Bundle();
                        bundle.putString(AppConstants.textKey, text);
                        bundle.putString(AppConstants.typeKey, String.valueOf(feedbackType));

                        intent.putExtras(bundle);

                        getActivity().startService(intent);

                    } catch (Exception e) {
                        showFeedbackProgress(false);
                        ExceptionLogger.logException("", e);
                    }
                }
            });


            happyIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Happy is rating 2. Tapping only lights the icon and stores the pair; the
                    // rating is sent later, either by the send label or by the next resume,
                    // because of the flag 1.
                    happyIcon.setImageResource(R.drawable.ic_happy_cute_color);
                    sadIcon.setImageResource(R.drawable.ic_sad_cute_color_gray);
                    normalIcon.setImageResource(R.drawable.ic_smiling_gray);


                    IntPair intPair = new IntPair();
                    intPair.setSecond(1);
                    intPair.setFirst(2);

                    manager.saveSatisfaction(intPair);
                }
            });


            normalIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Normal is rating 1, stored with the same flag and sent the same way.
                    happyIcon.setImageResource(R.drawable.ic_happy_cute_color_gray);
                    sadIcon.setImageResource(R.drawable.ic_sad_cute_color_gray);
                    normalIcon.setImageResource(R.drawable.ic_smiling);

                    IntPair intPair = new IntPair();
                    intPair.setSecond(1);
                    intPair.setFirst(1);

                    manager.saveSatisfaction(intPair);
                }
            });


            sadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Sad is rating 0, stored with the same flag and sent the same way.
                    happyIcon.setImageResource(R.drawable.ic_happy_cute_color_gray);
                    sadIcon.setImageResource(R.drawable.ic_sad_cute_color);
                    normalIcon.setImageResource(R.drawable.ic_smiling_gray);

                    IntPair intPair = new IntPair();
                    intPair.setSecond(1);
                    intPair.setFirst(0);

                    manager.saveSatisfaction(intPair);
                }
            });

            textInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    // This runs on every text change. It keeps the keyboard shown and has the
                    // window resize so the layout fits above it.
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

        } catch (Exception e) {
            // A failure while binding views or listeners is logged, and the inflated view is still
            // returned.
            ExceptionLogger.logException("", e);
        }

        return view;
    }


}
