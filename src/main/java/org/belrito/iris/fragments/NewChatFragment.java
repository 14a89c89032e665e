/*
 * Runs a dialog where the user picks recipients in a token field, writes a message and sends it in
 * the mode held in chatType: chat, broadcast, broadcast to all, SMS, new space, or adding
 * participants to an existing space. onCreate registers the connection listener, onViewCreated
 * reads the arguments, and bindViews then lays the widgets out for chatType and connects the text
 * watchers that enable the send control. Typed recipient text goes through searchSubject, which is
 * debounced, into AutoCompleteManager. A send click runs sendChatMessage, which validates
 * recipients and the group limit. With the conversation API enabled it creates a conversation
 * through ChatService and hands the result to populateMessage; otherwise populateMessage builds,
 * saves and sends a MessageBean itself through SessionManager before opening it in
 * HomeScreenActivity.
 */
package org.belrito.iris.fragments;

import sdk.common.core.model.contact.ContactInfo;
import sdk.common.core.logging.AppLog;
import app.common.base.util.ToastHelper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import com.belrito.android.umslibrary.model.JID;
import com.belrito.android.umslibrary.request.SendMessageRequest;
import com.cisco.uc.Conversation;
import com.cisco.uc.ConversationManager;
import com.momentum.mobility.connect.and.R;

import app.client.services.analytics.Analytics;
import core.messaging.client.listener.ConnectionListener;
import app.client.services.managers.ChatManager;
import app.client.services.managers.ConnectionManager;
import app.client.services.managers.ContactManager;
import client.core.app.messaging.ChatService;
import client.core.services.messaging.SessionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.belrito.iris.activity.DialogHostActivity;
import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.crop.ImageCropper;
import org.belrito.iris.customviews.AutoCompleteManager;
import org.belrito.iris.customviews.ContactsCompletionView;
import org.belrito.iris.customviews.SlidingLayer;
import org.belrito.iris.customviews.TokenCompleteTextView;
import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.db.ContactEntry;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.BrandingUtils;

/**
 * Fragment to select contact, compose message and send to a contact
 */

public class NewChatFragment extends BaseDialogFragment implements View.OnClickListener, TextWatcher,
        CompoundButton.OnCheckedChangeListener, TokenCompleteTextView.TokenListener, SlidingLayer.OnCloseListener,
        ConnectionListener, MenuItem.OnMenuItemClickListener, DialogInterface.OnDismissListener, View.OnTouchListener {

    /**
     * Tag passed to every AppLog call in this class.
     */
    public static final String TAG = NewChatFragment.class.getSimpleName();

    private Toolbar toolbar;
    private View rootView;
    private ImageView backButton;
    private TextView toolbarTitle;

    /**
     * Token field holding the chosen ContactInfo recipients. Its getObjects() list gives the
     * recipient count for the limit label, the validation and the message members.
     */
    private ContactsCompletionView toView;

    /**
     * Plain number field that takes the place of toView when chatType is 16 (SMS).
     */
    private EditText smsToEdit;
    private ListView chatListView;

    /**
     * The three mode check boxes in the sliding layer; onCheckedChanged makes them act as a single
     * choice by unchecking the other two.
     */
    private CheckBox newMessageCheckBox;
    private CheckBox newBroadcastCheckBox;
    private CheckBox broadcastAllCheckBox;
    private ProgressBar progressBar;

    private EditText messageEdit;

    /**
     * Mode of the dialog, using the values 2, 4, 8, 16, 32 and 64 labelled in bindViews' switch.
     * It is read from the "chat_type" argument (default 2), can be changed by the check boxes, and
     * decides the layout, the validation and the message type.
     */
    private int chatType;

    private SlidingLayer slidingLayer;

    private ImageView gradientView;
    private View repliesView;
    /**
     * Read from the argument stored under the from_fab string resource key, default false.
     */
    private boolean fromFab;

    /**
     * Receives the recipient query from onTextChanged on every text change; the subscription set
     * up at the end of onViewCreated turns the values into search() calls.
     */
    private PublishSubject<String> searchSubject = PublishSubject.create();
    private ImageView broadcastIcon, smsIcon;
    /**
     * Its checked state is read only when a broadcast is built in populateMessage: checked gives
     * type "groupbroadcast", unchecked "groupalert".
     */
    private SwitchCompat slideSwitch;
    private SlideSwitchListener slideSwitchListener;
    private TextView maxLimitText;
    private RelativeLayout spaceHeaderLayout;
    private EditText spaceNameEdit;
    /**
     * Space that chatType 64 adds participants to; onViewCreated dismisses the dialog when it is
     * missing in that mode.
     */
    private String conversationId;
    /**
     * Recipients passed in through the "members" argument; bindViews turns each one, except the
     * user's own contact, into a token.
     */
    private ArrayList<ContactInfo> members = new ArrayList<>();
    private View addParticipantView;
    private TextView addParticipantsText;
    private TextView sendButton;

    /**
     * Text from the "shared_text" argument, put into the message field at the end of bindViews.
     */
    private String sharedText;
    /**
     * Result of AppUtils.isMessagingEnabled(), taken once in onViewCreated before bindViews; every
     * check that enables the send button requires it.
     */
    private boolean canSend;
    /**
     * Runs the contact and directory searches for toView; created in bindViews and destroyed in
     * onDestroy.
     */
    private AutoCompleteManager<AutoCompleteTextView> autoCompleteManager;

    /**
     * Provides an way to check change in size of the "Keyboard".
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Runs after each layout pass of rootView, which includes the keyboard opening or closing.
        // Only landscape is handled here; onConfigurationChanged shows the toolbar again when the
        // screen turns to portrait.
        @Override
        public void onGlobalLayout() {
            // Gets Orientation of the screen.
            int orientation = getResources().getConfiguration().orientation;
            AppLog.debug(TAG, "orientation  " + orientation);
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                updateToolbarVisibility();
            }

        }
    };

    /**
     * Acts only on phones (not R.bool.isTablet) once the toolbar exists. The keyboard is taken as
     * shown when the root view is more than 100 px taller than the visible window frame.
     */
    private void updateToolbarVisibility() {
        boolean keyboardShown = false;
        if (!getResources().getBoolean(R.bool.isTablet) && toolbar != null) {
            Rect displayRect = new Rect();
            rootView.getWindowVisibleDisplayFrame(displayRect);

            // Example: a root height of 1080 and a visible frame from 0 to 500 give 1080 - 500 =
            // 580, which is over 100, so the keyboard counts as shown.
            keyboardShown = (rootView.getRootView().getHeight() - (displayRect.bottom - displayRect.top)) > 100;


            // The toolbar is hidden only while the keyboard is up and the To field has focus;
            // every other case restores it.
            if (keyboardShown && toView.isFocused()) {
                setToolbarVisibility(View.GONE);
            } else {
                setToolbarVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Method to bind all UI components to the respective view objects.
     *
     * @param view The rootView to which UI components are added.
     */
    public void bindViews(View view) {

        // initialize views
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        backButton = (ImageView) view.findViewById(R.id.back);
        backButton.setImageDrawable(AppUtils.getTintedDrawable(R.drawable.action_top_nav_close_icon, R.color.PrimaryText));
        backButton.setOnClickListener(this);
        spaceHeaderLayout = (RelativeLayout) view.findViewById(R.id.spaceHeader);
        spaceNameEdit = (EditText) view.findViewById(R.id.spaceName);

        toView = (ContactsCompletionView) view.findViewById(R.id.to);
        // The token limit comes from the max_limit__group_messaging resource. chatType has to be
        // set before this point, which holds because onViewCreated reads the arguments before
        // calling bindViews.
        toView.setMaxTokenLimit(getMaxGroupSize());
        toView.setMessageType(this.chatType);

        toView.setDefaultTextColor(BrandingUtils.getColor(getContext(), R.color.PrimaryButton));
        toView.setLimitColor(BrandingUtils.getColor(getContext(), R.color.SymbolicRed));
        TextView toViewLabel = (TextView) view.findViewById(R.id.toView);
        toViewLabel.setTextColor(BrandingUtils.getColor(getContext(), R.color.SecondaryContentText));
        toView.setDropDownBackgroundResource(R.color.ContentBackground);

        maxLimitText = view.findViewById(R.id.max_limit);
        maxLimitText.setTextColor(BrandingUtils.getColor(getContext(), R.color.PrimaryContentText));
        smsToEdit = (EditText) view.findViewById(R.id.smsTo);
        chatListView = (ListView) view.findViewById(R.id.chat_listView);
        chatListView.setBackgroundColor(BrandingUtils.getColor(getSafeContext(), R.color.ProfileBackground));
        // Token behaviour: tokens never collapse, are split on commas, cannot be added twice, are
        // selected by a click, and typed text is not turned into a best-guess token.
        toView.allowCollapse(false);
        toView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        toView.setTokenListener(this);
        toView.allowDuplicates(false);
        toView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        toView.performBestGuess(false);
        // Each preset member becomes a token unless its JID, email, phone number or SIP address
        // matches the logged-in user (see isOwnContact). Focus is cleared after the tokens are
        // added.
        if (members != null && members.size() > 0) {
            for (ContactInfo contact : members) {
                if (isOwnContact(contact.getJid())
                        || isOwnContact(contact.getEmail())
                        || isOwnContact(contact.getPhoneNumber())
                        || isOwnContact(contact.getSipAddress())) {
                    AppLog.debug(TAG, "Can't add own contact");

                } else {
                    toView.addObject(contact);
                }
            }
            toView.clearFocus();
        }

        // The fragment's own watcher is added after the preset tokens, so adding them runs neither
        // onTextChanged (and so no search) nor afterTextChanged.
        toView.addTextChangedListener(this);

        // The fragment serves as the search, progress and close listener of the manager; the
        // selection listener is explicitly null, and attachTo connects the manager to this
        // fragment and its root view.
        autoCompleteManager = new AutoCompleteManager<>(getSafeContext(), toView, 3);
        autoCompleteManager.setSearchListener(this);
        autoCompleteManager.setProgressListener(this);
        autoCompleteManager.setSelectionListener(null);
        autoCompleteManager.setCloseListener(this);
        autoCompleteManager.attachTo(this, view);

        sendButton = (TextView) view.findViewById(R.id.sendMessage);
        sendButton.setTextColor(BrandingUtils.createPrimaryButtonColors(getContext()));
        sendButton.setOnClickListener(this);
        // Send and add-participants start disabled; the text watchers, onTokenAdded,
        // afterTextChanged and onConnectionChanged enable them later.
        sendButton.setEnabled(false);

        addParticipantView = view.findViewById(R.id.add_participant_view);
        addParticipantsText = (TextView) view.findViewById(R.id.add_participants);
        addParticipantsText.setTextColor(BrandingUtils.createPrimaryButtonColors(getContext()));
        addParticipantsText.setOnClickListener(this);
        addParticipantsText.setEnabled(false);

        messageEdit = (EditText) view.findViewById(R.id.messageComposeEdtText);
        BrandingUtils.applyEditTextCursorColor(messageEdit, R.color.PrimaryContentText);
        // Plain text that starts sentences with a capital and may span several lines.
        messageEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Enable or disable the send button whenever the message, the space name or the SMS
        // number changes
        TextWatcher sendEnabler = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(canSendMessage());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };
        // One watcher serves the three fields, so a change to the space name, the message body or
        // the SMS number re-evaluates canSendMessage().
        spaceNameEdit.addTextChangedListener(sendEnabler);
        messageEdit.addTextChangedListener(sendEnabler);
        smsToEdit.addTextChangedListener(sendEnabler);
        // The To field takes the first focus; case 8 below moves it to the message field.
        toView.requestFocus();

        progressBar = (ProgressBar) view.findViewById(R.id.spinner);

        slidingLayer = (SlidingLayer) view.findViewById(R.id.slidingLayer);
        // The chat-mode layer slides in from the top at full width, with a fixed height from
        // pick_avatar_layer_height. Its close listener is onClose, which hides the gradient.
        slidingLayer.setStickTo(SlidingLayer.STICK_TO_TOP);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) slidingLayer.getLayoutParams();
        rlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        rlp.height = getResources().getDimensionPixelSize(R.dimen.pick_avatar_layer_height);
        slidingLayer.setLayoutParams(rlp);
        slidingLayer.setOnCloseListener(this);
        // The title opens the layer of chat modes; the media and voice buttons, the mode check
        // boxes and touches on the list report here.
        toolbarTitle.setOnClickListener(this);
        view.findViewById(R.id.sendMediaLayout).setOnClickListener(this);
        view.findViewById(R.id.voiceCommandMsg).setOnClickListener(this);
        chatListView.setOnTouchListener(this);
        newMessageCheckBox = (CheckBox) view.findViewById(R.id.new_message);

        // Only the new-message check box gets the tinted selector drawable.
        Drawable imageDrawable = AppUtils.getTintedSelectorDrawable(R.drawable.checkbox_selector,
                                                                                           R.color.PrimaryBackground);

        newMessageCheckBox.setButtonDrawable(imageDrawable);
        newBroadcastCheckBox = (CheckBox) view.findViewById(R.id.new_broadcast);
        broadcastAllCheckBox = (CheckBox) view.findViewById(R.id.broadcast_all);
        newMessageCheckBox.setOnCheckedChangeListener(this);
        newBroadcastCheckBox.setOnCheckedChangeListener(this);
        broadcastAllCheckBox.setOnCheckedChangeListener(this);
        broadcastIcon = (ImageView) view.findViewById(R.id.broadcast);
        gradientView = (ImageView) view.findViewById(R.id.gradient);
        repliesView = view.findViewById(R.id.repliesView);
        slideSwitch = (SwitchCompat) view.findViewById(R.id.slideswitch);
        BrandingUtils.applySwitchColors(slideSwitch,
                                                                    BrandingUtils.getColor(
                                                                            getContext(), R.color.WidgetOn));
        // The switch starts unchecked, so a broadcast is sent as "groupalert" unless the user
        // turns it on.
        slideSwitch.setChecked(false);
        slideSwitchListener = new SlideSwitchListener();
        slideSwitch.setOnCheckedChangeListener(slideSwitchListener);
        BrandingUtils.tintImage(broadcastIcon, R.color.DimmedText);
        // Sets the title, hint and which action (send or add participants) is visible for the
        // mode. A value outside these cases keeps the layout's own defaults.
        switch (chatType) {
            case 2: // new message
                toolbarTitle.setText(R.string.new_message);
                sendButton.setVisibility(View.VISIBLE);
                addParticipantView.setVisibility(View.GONE);
                messageEdit.setVisibility(View.VISIBLE);
                messageEdit.setHint(getString(R.string.chat_hint));
                broadcastIcon.setVisibility(View.GONE);
                repliesView.setVisibility(View.GONE);
                spaceHeaderLayout.setVisibility(View.GONE);

                break;
            case 4: // broadcast
                toolbarTitle.setText(R.string.new_broadcast);
                sendButton.setVisibility(View.VISIBLE);
                addParticipantView.setVisibility(View.GONE);
                messageEdit.setVisibility(View.VISIBLE);
                messageEdit.setHint(getString(R.string.broadcast_hint));
                spaceHeaderLayout.setVisibility(View.GONE);
                broadcastIcon.setVisibility(View.VISIBLE);
                repliesView.setVisibility(View.GONE);

                break;
            case 8: // broadcast to all

                // Broadcast to all targets the whole domain: a ContactInfo whose JID is the domain
                // goes in as the only token, so the recipient list is not empty, and typing starts
                // in the message field.
                final ContactInfo broadcastContact = new ContactInfo();

                broadcastContact.setJid(AppUtils.getDomain());
                toView.addObject(broadcastContact);

                toolbarTitle.setText(R.string.broadcast_all);
                sendButton.setVisibility(View.VISIBLE);
                addParticipantView.setVisibility(View.GONE);
                messageEdit.setVisibility(View.VISIBLE);
                messageEdit.setHint(getString(R.string.broadcast_hint));
                spaceHeaderLayout.setVisibility(View.GONE);
                broadcastIcon.setVisibility(View.VISIBLE);
                repliesView.setVisibility(View.GONE);
                toView.clearFocus();
                messageEdit.requestFocus();

                break;

            // SMS swaps the token field for smsToEdit; onTextChanged also returns early for this
            // mode, so no contact search runs.
            case 16: // SMS
                toolbarTitle.setText(R.string.new_sms_message);
                if (smsIcon != null) {
                    smsIcon.setVisibility(View.GONE);
                }
                sendButton.setVisibility(View.VISIBLE);
                addParticipantView.setVisibility(View.GONE);
                messageEdit.setVisibility(View.VISIBLE);
                messageEdit.setHint(R.string.new_sms_message_hint);
                spaceHeaderLayout.setVisibility(View.GONE);
                toView.setInputType(InputType.TYPE_CLASS_PHONE);
                toView.setVisibility(View.GONE);
                smsToEdit.setVisibility(View.VISIBLE);

                break;
            case 32: // new space
                toolbarTitle.setText(R.string.new_space);
                toViewLabel.setText(R.string.new_space_add_members);
                sendButton.setVisibility(View.VISIBLE);
                addParticipantView.setVisibility(View.GONE);
                messageEdit.setVisibility(View.VISIBLE);
                messageEdit.setHint(getString(R.string.chat_hint));
                spaceHeaderLayout.setVisibility(View.VISIBLE);
                broadcastIcon.setVisibility(View.GONE);
                repliesView.setVisibility(View.GONE);

                break;
            // Adding participants needs no message: the send button and message field are hidden
            // and the add-participants action is shown instead.
            case 64: { // add participants to a space

                toolbarTitle.setText(R.string.new_space_add_members);
                toViewLabel.setText(R.string.add);
                sendButton.setVisibility(View.GONE);
                addParticipantView.setVisibility(View.VISIBLE);
                messageEdit.setVisibility(View.GONE);
                broadcastIcon.setVisibility(View.GONE);
                repliesView.setVisibility(View.GONE);
                spaceHeaderLayout.setVisibility(View.GONE);
            }

            break;
            default:
                break;
        }
        // Set after sendEnabler is attached, so shared text runs canSendMessage() and can enable
        // send at once. A null sharedText leaves the field empty.
        messageEdit.setText(sharedText);

        // Enter-to-send is wired up only when AppUtils.isEnterKeySendEnabled() is true; otherwise
        // the keys behave as the input type sets them.
        if (AppUtils.isEnterKeySendEnabled()) {
            messageEdit.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                    // Enter sends on its key-down only while the send button is enabled. Otherwise
                    // the key is passed on, for example to insert a new line.
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && sendButton.isEnabled() && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                        sendButton.performClick();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            messageEdit.setOnEditorActionListener(
                    AppUtils.createEditorActionListener(
                            messageEdit));
        }
    }



    /**
     * Opens or closes the mode layer, with the gradient shown while it is open; onClose also hides
     * the gradient when the layer closes another way.
     */
    private void toggleSlidingLayer() {
        if (slidingLayer.isOpened()) {
            gradientView.setVisibility(View.GONE);
            slidingLayer.closeLayer(true);
        } else {
            slidingLayer.openLayer(true);
            gradientView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dismisses the keyboard.
     */
    private void hideKeyboard() {
        // Uses rootView's window token, so it needs the view created by onCreateContentView. It
        // runs on onDestroyView and on a touch-down on the list.
        InputMethodManager imm = ((InputMethodManager) getSafeContext().getSystemService(
                Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(rootView.getApplicationWindowToken(), 0);
    }

    /**
     * setupViewModels, setupAdapters and setupSearch are empty hooks, called in that order by
     * onViewCreated right after bindViews.
     */
    public void setupViewModels() {
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The global layout listener added here is removed again in
        // onDestroyView.
        rootView = inflater.inflate(R.layout.fragment_new_chat, null, false);

        ViewTreeObserver vto = rootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(globalLayoutListener);

        toolbar = (Toolbar) rootView.findViewById(R.id.content_tool_bar);
        toolbar.setBackgroundColor(BrandingUtils.getColor(getContext(), R.color.PrimaryBackground));
        toolbar.setVisibility(View.VISIBLE);
        setupToolbar(toolbar);
        // Touching outside the dialog does not close it; it is closed by dismiss() from the back
        // or cancel buttons, a send, or add-participants.
        getDialog().setCanceledOnTouchOutside(false);
        return rootView;
    }

    public void setupAdapters() {

    }

    public void setupSearch() {

    }



    /**
     * Checks if the logged in contact is entered in the "To:" text view.
     *
     * @param contactUri The String which represents another contact.
     * @return boolean value whether the contact is the logged in contact.
     */
    private boolean isOwnContact(String contactUri) {
        // Returns false for an empty value or when no own contact is known. Otherwise it compares
        // the value, ignoring case, with the user's JID, email, phone number and contact id; for
        // example "USER@HOST" matches an own email of "user@host".
        ContactInfo currentUser = ContactManager.getInstance().getOwnContact();
        return ((!TextUtils.isEmpty(contactUri)) && currentUser != null) && (contactUri.equalsIgnoreCase(
                currentUser.getJid())
                || contactUri.equalsIgnoreCase(
                currentUser.getEmail())
                || contactUri.equalsIgnoreCase(
                currentUser.getPhoneNumber())
                || contactUri.equalsIgnoreCase(currentUser.getContactId()));
    }



    private int getMaxGroupSize() {
        // Needs an attached activity, because the limit is read through getActivity().
        return getActivity().getResources().getInteger(R.integer.max_limit__group_messaging);
    }

    @Override
    public void showProgress() {
        // Also shown directly by onTextChanged when it has a query; hideSpinner hides it again.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionChanged(boolean online) {
        super.onConnectionChanged(online);
        // Going offline always disables send. Coming online re-runs canSendMessage(), which also
        // checks AppUtils.isConnected().
        sendButton.setEnabled(online && canSendMessage());
    }

    @Override
    public void showGradient() {
        gradientView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSpinner() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes above 65536 are reduced to their remainder, so 66770 becomes 66770 - 65536 = 1234
        // and still matches the speech case; 65536 itself is left unchanged.
        int requestID = requestCode > 65536
                ? requestCode % 65536
                : requestCode;

        switch (requestID)

        {
            case 1234: // speech input

                if (resultCode == Activity.RESULT_OK) {
                    // The recogniser returns its candidate texts under EXTRA_RESULTS; the list can
                    // be null or empty, so it is checked before use.
                    ArrayList<String> matches = data.getStringArrayListExtra(
                                                                                RecognizerIntent.EXTRA_RESULTS);

                    if (matches != null && matches.size() > 0) {
                        // The recogniser may return up to 5 candidates (see EXTRA_MAX_RESULTS in
                        // onClick), best first, and the best one replaces the whole message text.
                        messageEdit.setText(matches.get(0));
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Unchecking the other two boxes calls this method again with isChecked false; those calls
        // fall through every branch, so they have no effect.
        switch (buttonView.getId()) {

            case R.id.new_message:


                if (isChecked) {

                    // A domain left in the field by "broadcast to all" is removed, so it does not
                    // stay as the recipient in the new mode.
                    if (toView.getText().toString().equalsIgnoreCase(AppUtils.getDomain())) {
                        toView.setText("");
                    }

                    // The checked mode is the kind of chat that is sent.
                    chatType = 2;
                    newBroadcastCheckBox.setChecked(false);
                    broadcastAllCheckBox.setChecked(false);
                    toolbarTitle.setText(R.string.notification_new_message);
                    messageEdit.setHint(getString(R.string.chat_hint));
                    broadcastIcon.setVisibility(View.GONE);
                    // Clicking the title toggles the sliding layer, which closes it once a mode is
                    // chosen.
                    toolbarTitle.performClick();
                }
                break;

            case R.id.broadcast_all:
                if (isChecked) {

                    // In this case the domain goes into the field as plain text, not as a token
                    // object as bindViews adds it.
                    toView.setText(AppUtils.getDomain());
                    chatType = 8;
                    newMessageCheckBox.setChecked(false);
                    newBroadcastCheckBox.setChecked(false);
                    toolbarTitle.setText(R.string.broadcast_all);
                    messageEdit.setHint(getString(R.string.broadcast_hint));
                    broadcastIcon.setVisibility(View.VISIBLE);
                    toolbarTitle.performClick();

                }

                break;
            case R.id.new_broadcast:

                if (isChecked) {
                    if (toView.getText().toString().equalsIgnoreCase(AppUtils.getDomain())) {
                    toView.setText("");
                    }
                    chatType = 4;
                    newMessageCheckBox.setChecked(false);
                    broadcastAllCheckBox.setChecked(false);
                    toolbarTitle.setText(R.string.new_broadcast);
                    messageEdit.setHint(getString(R.string.broadcast_hint));
                    broadcastIcon.setVisibility(View.VISIBLE);
                    toolbarTitle.performClick();

                }
                break;
            default:
                break;

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voiceCommandMsg:

                AppLog.debug(TAG, "Onclick of Voice Icon");
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                // The speech request asks for free-form recognition in the fixed locale "en-US"
                // with at most 5 results; the answer comes back in onActivityResult under request
                // code 1234.
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak_now));
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
                startActivityForResult(intent,
                                       1234);
                break;

            case R.id.add_participants:

                // For each token with a JID, the matching ContactEntry gives its Jabber id, or its
                // phone number when there is no Jabber id. Tokens with no entry, or with neither
                // value, are skipped, and the list is sent even when it ends up empty.
                ArrayList<String> contacts = new ArrayList<>();
                for (int i = 0; i < toView.getObjects().size(); i++) {
                    ContactInfo contact = toView.getObjects().get(i);
                    if (contact != null && contact.getJid() != null) {
                        ContactEntry entry = AppUtils.findContactEntry(contact.getContactId(),
                                                                      contact.getJid());
                        if (entry != null) {
                            if (!TextUtils.isEmpty(entry.getJabberId())) {
                                contacts.add(entry.getJabberId());
                            } else if (!TextUtils.isEmpty(entry.getPhoneNumber())) {
                                contacts.add(entry.getPhoneNumber());
                            }
                    }
                    }
                }
                // Uses conversationId, which onViewCreated requires in this mode, then closes the
                // dialog.
                ChatService.getInstance().addParticipants(conversationId, contacts);
                dismiss();

                break;
            case R.id.sendMessage:

                // Broadcast to all first asks for confirmation with the domain in the text; only
                // the positive button sends, and cancelling leaves the dialog open.
                if (chatType == 8) {
                    AppUtils.showConfirmDialog(getActivity(),
                                                                        getString(R.string.broadcast_all),
                                                                        String.format(getString(R.string.broadcast_all_body),
                                                                                      AppUtils.getDomain()),
                                                                        getString(R.string.send),
                                                                        getString(R.string.cancel),
                                                                        new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(
                                                                                    DialogInterface dialog,
                                                                                    int which) {
                                                                                if (which
                                                                                        == DialogInterface.BUTTON_POSITIVE) {
                                                                                    sendChatMessage();
                                                                                }
                                                                            }
                                                                        });
                } else {
                    // Handle usual message or broadcast send.
                    sendChatMessage();
                }
                break;
            case R.id.toolbar_title:
                toggleSlidingLayer();
                break;
            case R.id.sendMediaLayout:
            case R.id.sendMedia:

                // The click can come from the layout or from the button itself; findViewById also
                // matches the view it is called on, so both resolve to the button.
                View sendMediaView = v.findViewById(R.id.sendMedia);
                AppLog.debug(TAG, "Onclick of Camera Icon");

                // The media menu appears only when at least one recipient token exists.
                if (toView.getObjects().size() > 0) {
                    AppUtils.showMediaMenu(this, sendMediaView);
                }
                break;
            case R.id.cancel:
                dismiss();
                break;
            case R.id.back:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClose() {
        gradientView.setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Phones only. Landscape pans the window for the keyboard and rechecks the toolbar;
        // portrait resizes the window and shows the toolbar again.
        if (!getResources().getBoolean(R.bool.isTablet)) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            updateToolbarVisibility();

        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setToolbarVisibility(View.VISIBLE);
            }
        }
        }
    }

    @Override
    public void onContactSelected(ContactInfo contactInfo) {


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets show a dialog without a title in the chat-window theme; phones show a frameless
        // dialog in the app dialog theme.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setStyle(STYLE_NO_TITLE, R.style.ChatWindowDialogTheme);
        } else {
            setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);
        }
        // Told of messaging connection changes while the fragment exists (removed in onDestroy).
        ConnectionManager.getInstance().addConnectionListener(this);
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Reuses the profile menu with its clear item hidden, and sets this fragment as the click
        // listener of every item, so camera and gallery reach onMenuItemClick.
        MenuInflater inflater = getActivity().getMenuInflater();
        menu.setHeaderTitle(getString(R.string.send_media));
        inflater.inflate(R.menu.user_profile_menu, menu);
        menu.findItem(R.id.clear).setVisible(false);
        int itemcount = menu.size();
        for (int i = 0; i < itemcount; i++) {
            menu.getItem(i).setOnMenuItemClickListener(this);
        }

    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate and frees the search manager, which may be null
        // when onViewCreated returned before bindViews.
        ConnectionManager.getInstance().removeConnectionListener(this);
        if (autoCompleteManager != null) {
            autoCompleteManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden and the layout listener removed while rootView still exists.
        hideKeyboard();
        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        super.onDestroyView();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.camera:
                // ImageCropper receives this fragment for its camera or gallery action. The method
                // then returns whatever super.onOptionsItemSelected returns for the item.
                ImageCropper.openCamera(this);

                break;
            case R.id.gallery:
                ImageCropper.openGallery(this);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoadFinished() {
    }

    @Override
    public void onSearchResults(ArrayList<ContactInfo> searchList) {

    }

    @Override
    public void onCleared() {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // SMS mode has no token field search, so its text changes do not reach searchSubject.
        if (chatType == 16) {
            return;
        }
        // Only the text after the last comma is searched. For "abc, de" the split gives ["abc", "
        // de"], and "de" is trimmed, sent, and the spinner shown. Text ending in a comma, or empty
        // text, sends "".
        String searchString = "";
        if (s != null) {

            if (!s.toString().trim().endsWith(",")) {
                String[] queryString = s.toString().trim().split(",");
                AppLog.debug(TAG,
                              "Query String  onTextChanged::" + queryString[queryString.length - 1]);
                if (queryString[queryString.length - 1].trim().length() >= 1) {
                    progressBar.setVisibility(View.VISIBLE);
                    searchString = queryString[queryString.length - 1].trim();
                }
            }
        }
        // A value is sent on every change, even an empty one; the debounce in onViewCreated passes
        // on only the last value once typing has paused for 400 ms.
        searchSubject.onNext(searchString);
    }

    private void search(String query) {
        // Searches both local contacts and the directory.
        int searchMode = AutoCompleteManager.SEARCH_CONTACTS | AutoCompleteManager.SEARCH_DIRECTORY;
        autoCompleteManager.search(query, searchMode);
    }

    @Override
    public void afterTextChanged(Editable s) {

        // Uses the same checks as canSendMessage(), but the recipient has to be text in toView,
        // because this watcher belongs to toView. Only when they all pass is the drop-down closed
        // for a query shorter than AppUtils.getMinSearchLength(): the whole text, or the part
        // after the last comma.
        if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(messageEdit.getText()) && canSend && !(chatType == 32 && TextUtils.isEmpty(spaceNameEdit.getText())) && AppUtils.isConnected()) {
            sendButton.setEnabled(true);
            if (s.length() < AppUtils.getMinSearchLength()) {
                toView.dismissDropDown();
            } else if (s.toString().contains(",")) {

                String[] queryString = s.toString().trim().split(",");
                if (queryString.length > 0 && queryString[queryString.length - 1].trim().length()
                        < AppUtils.getMinSearchLength()) {
                    toView.dismissDropDown();
                }
            }

        } else {
            // In mode 64 the message field is hidden and normally empty, so the first test fails
            // and this branch enables add-participants as soon as toView holds text.
            if (chatType == 64 && !TextUtils.isEmpty(s)) {
                addParticipantsText.setEnabled(true);

            } else {
                sendButton.setEnabled(false);
                addParticipantsText.setEnabled(false);
            }
        }
    }

    @Override
    public void onTokenAdded(Object token) {

        // Acts only when the token list is still empty at the time of the callback and send is
        // disabled. In that case send is enabled if messaging is on and the new token's JID equals
        // the user's own JID.
        if (toView.getObjects().size() == 0) {

            if (!sendButton.isEnabled() && token instanceof ContactInfo) {
                ContactInfo info = (ContactInfo) token;

                if (getActivity() != null && canSend) {
                    ContactInfo contactInfo = ContactManager.getInstance().getOwnContact();
                    if (contactInfo != null && contactInfo.getJid() != null &&
                            contactInfo.getJid().equalsIgnoreCase(info.getJid())) {
                        if (sendButton != null) {
                            sendButton.setEnabled(true);
                        }
                    }
                }
            }
        }
        // Runs for every added token, whether or not the branch above acted.
        updateMaxLimitLabel();
    }

    @Override
    public void onTokenRemoved(Object token) {

        if (token instanceof ContactInfo) {
            ContactInfo info = (ContactInfo) token;

            // When the last token removed is the user's own contact, send is disabled and the
            // method returns without updating the limit label.
            if (toView.getObjects().size() == 1) {
                if (getActivity() != null) {

                    ContactInfo contactInfo = ContactManager.getInstance().getOwnContact();
                    if (contactInfo != null && contactInfo.getJid() != null &&
                            contactInfo.getJid().equalsIgnoreCase(info.getJid())) {
                        if (sendButton != null) {
                            sendButton.setEnabled(false);
                            return;
                        }
                    }
                }
            }

            // A removed recipient that is not a known contact but appears in the current search
            // results is stored through ContactManager.updateContact, keyed by its JID.
            if (ContactManager.getInstance().findContact(info.getJid()) == null) {
                if (autoCompleteManager != null && (autoCompleteManager.getSearchResults() != null)) {
                    for (ContactInfo contact : autoCompleteManager.getSearchResults()) {
                        if (contact != null && !TextUtils.isEmpty(contact.getJid())) {
                            if (contact.getJid().equals(info.getJid())) {
                                ContactManager.getInstance()
                                        .updateContact(
                                                ContactManager.getInstance().toContact(contact),
                                                                       info.getJid());
                            }
                        }
                    }
                }
            }
            updateMaxLimitLabel();
        }
    }

    private void updateMaxLimitLabel() {
        // Example: with a limit of 10, twelve tokens show "12/10", while ten or fewer hide the
        // label.
        if (toView.getObjects().size() > getMaxGroupSize()) {
            maxLimitText.setText(toView.getObjects().size() + "/" + getMaxGroupSize());
            maxLimitText.setVisibility(View.VISIBLE);
        } else {
            maxLimitText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the recipients are invalid, after showing the chat_error toast.
     * sendChatMessage therefore goes on only when this returns false.
     */
    private boolean validateRecipients() {
        boolean isInvalid = false;
        // With two or more tokens, tokens of the user's own contact are removed from the list that
        // getObjects() returns; a single token is never removed here.
        if (toView.getObjects().size() > 1) {
            Iterator<ContactInfo> iterator = toView.getObjects().iterator();
            while (iterator.hasNext()) {
                ContactInfo contact = iterator.next();
                if (isOwnContact(contact.getJid())
                        || isOwnContact(contact.getEmail())
                        || isOwnContact(contact.getPhoneNumber())
                        || isOwnContact(contact.getContactId())) {
                    iterator.remove();
                    isInvalid = true;
                }
            }
        }
        // With no tokens, the raw text without commas must not be the user's own address and must
        // pass AppUtils.isValidRecipient for chatType. Empty text, as in SMS mode where toView is
        // hidden, counts as valid.
        if (toView.getObjects().size() == 0) {
            if (toView.getText() != null) {
                String recipientText = toView.getText().toString();
                if (!TextUtils.isEmpty(recipientText)) {
                    recipientText = recipientText.replaceAll(",", "").trim();
                    if (isOwnContact(recipientText)
                            || !AppUtils.isValidRecipient(
                            recipientText,
                            chatType)) {
                        isInvalid = true;
                    }
                }
            }
        } else {
            // Remaining recipients are valid once the own contact has been removed
            isInvalid = false;
        }
        if (isInvalid) {
            Toast.makeText(getContext(), getString(R.string.chat_error), Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    /**
     * Method to send Message to backend
     */
    private void populateMessage(MessageBean msgBean) {

        // Body and sender are set first; the branches below add only the type and the recipients.
        msgBean.setBody(messageEdit.getText().toString());
        msgBean.setFrom(SessionManager.getInstance().getUserJid());


        // With the conversation API, a space or several tokens only marks the bean as "chat",
        // without recipients; the conversation itself was created in sendChatMessage.
        if (AppUtils.isConversationApiEnabled() && (chatType == 32 || toView.getObjects()
                .size() > 1)) {
            msgBean.setType("chat");
        } else if (toView.getObjects().size() == 1 && chatType == 2) {
            msgBean.setType("chat");
            final ContactInfo contact = toView.getObjects().get(0);
            if (TextUtils.isEmpty(contact.getJid())) {
                msgBean.setTo(AppUtils.getContactAddress(contact));
            } else {
                msgBean.setTo(contact.getJid());
            }


        } else if (chatType == 16) {
            msgBean.setType("SMS");
            String toAddress = smsToEdit.getText().toString().trim();
            // An empty SMS number leaves the recipient unset.
            if (!TextUtils.isEmpty(toAddress)) {
                msgBean.setTo(toAddress);
            }
        } else if (chatType == 4 || chatType == 8) {
            // Broadcast members begin with the sender's own JID, and every JID is lowercased. Two
            // tokens give three members.
            ArrayList<JID> to = new ArrayList<>();
            to.add(new JID(
                    SessionManager.getInstance().getUserJid().toLowerCase()));

            for (ContactInfo contact : toView.getObjects()) {


                to.add(TextUtils.isEmpty(contact.getJid())
                                     ? new JID(
                        AppUtils.getContactAddress(
                                contact))
                                     : new JID(
                        contact.getJid().toLowerCase()));

            }
            msgBean.setMembers(to);
            if (slideSwitch.isChecked()) {
                msgBean.setType("groupbroadcast");
            } else {
                msgBean.setType("groupalert");
            }

        } else {
            // Every other case, such as several recipients in mode 2 without the conversation API,
            // becomes "groupalias". Its members are the sender plus each token, with JIDs kept in
            // their original case.
            msgBean.setType("groupalias");
            ArrayList<JID> to = new ArrayList<>();
            to.add(new JID(
                    SessionManager.getInstance().getUserJid()));


            for (ContactInfo contact : toView.getObjects()) {

                to.add(TextUtils.isEmpty(contact.getJid())
                                     ? new JID(
                        AppUtils.getContactAddress(
                                contact))
                                     : new JID(contact.getJid()));

            }
            msgBean.setMembers(to);

        }
        // With the conversation API the bean only opens the conversation; the saving, id,
        // timestamp and sending below are skipped. getActivity() has to be a HomeScreenActivity
        // for the cast.
        if (AppUtils.isConversationApiEnabled()) {

            ((HomeScreenActivity) getActivity()).openConversation(msgBean);
            dismiss();
            return;
        }

        msgBean.setLang(AppUtils.getLanguageCode());
        msgBean.setBody(core.messaging.client.text.MessageFormatter.format(msgBean.getBody()));

        // Without the conversation API the message gets a random UUID id and the current time. It
        // is marked as sent by this user, saved through ChatManager, reported to analytics and
        // sent through SessionManager, in that order, before it is opened and the dialog closes.
        msgBean.setMsgId(UUID.randomUUID().toString());
        msgBean.setCreatedTs(System.currentTimeMillis());
        msgBean.setIsSender(true);
        if (chatType == 8) {

            // Broadcast to all goes to the domain itself, and the domain is also stored on the
            // message.
            msgBean.setDomain(AppUtils.getDomain());
            msgBean.setTo(AppUtils.getDomain());
        }
        ChatManager.getInstance().saveMessage(msgBean);
        // Create SendMessageRequest to send message
        msgBean.setContactId(SessionManager.getInstance().getUserJid());
        SendMessageRequest sendMessageRequest = new SendMessageRequest();
        sendMessageRequest.setMessage(msgBean);
        reportMessageSent(msgBean);
        SessionManager.getInstance().sendMessage(sendMessageRequest);
        ((HomeScreenActivity) getActivity()).openConversation(msgBean);
        dismiss();
    }

    private void reportMessageSent(MessageBean msgBean) {

        String messageType = msgBean.getType();

        // Messages without a member list (one-to-one chat, SMS) report Integer.MIN_VALUE, a
        // negative count that no real list size can have.
        int participantCount = msgBean.getMembers() != null ? msgBean.getMembers().size()
                : Integer.MIN_VALUE;
        Analytics.getInstance().trackMessageSent(
                messageType, participantCount);

    }

    /**
     * All five conditions must hold. For example, a new space (32) with recipients and a message
     * but an empty name returns false.
     */
    public boolean canSendMessage() {
        // A text message's recipient is the number typed into smsToEdit, which SMS shows in place
        // of the token field.
        return (!TextUtils.isEmpty(toView.getText()) || smsToEdit.getText().toString().trim().length() > 0)
                && canSend && !TextUtils.isEmpty(messageEdit.getText()) && !(chatType == 32 && TextUtils.isEmpty(spaceNameEdit.getText())) && AppUtils.isConnected();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN hides the keyboard, and false is returned so the list still handles the
        // touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments, when present, take the place of the saved state entirely, so saved values are
        // read only when there are no arguments.
        if (bundle != null) {
            savedInstanceState = bundle;
        }
        if (savedInstanceState != null) {
            fromFab = savedInstanceState.getBoolean(getString(R.string.from_fab),
                                                                                  false);
            chatType = savedInstanceState.getInt("chat_type",
                                                             2);
            conversationId = savedInstanceState.getString(
                    "conversation_id", null);
            // Returns before bindViews, so in this case no views are bound and no search
            // subscription is made.
            if (chatType == 64 && conversationId == null) {
                dismiss();
                return;
            }
            sharedText = savedInstanceState.getString("shared_text");

            List storedContacts = (List) savedInstanceState.getSerializable(
                            "members");


            // The element type is decided by the first element only: Contact lists are converted
            // by ContactManager, and anything else is copied as ContactInfo.
            if(storedContacts!=null && storedContacts.size()>0 ) {
                if(storedContacts.get(0) instanceof  Contact) {
                    members = ContactManager.getInstance().toContactInfoList(storedContacts);
                }
                else{
                    members = new ArrayList<>(storedContacts);
                }

            }
        }

        // On phones the keyboard mode follows the current orientation, as in
        // onConfigurationChanged.
        if (!getResources().getBoolean(R.bool.isTablet)) {

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            } else {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
        // Read before bindViews, because the watchers and token callbacks that bindViews installs
        // depend on it.
        canSend =  AppUtils.isMessagingEnabled();

        bindViews(view);
        setupViewModels();
        setupAdapters();
        setupSearch();

        // Each string passed to searchSubject in onTextChanged ends up in search() through this
        // chain. Errors are swallowed by the empty handler. The search shows its spinner and
        // drop-down, so it is run on the main thread once typing has paused for 400 ms.
        searchSubject
                .debounce(400L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<String>() {

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(String searchString) {
                        AppLog.debug(TAG, "SearchString");
                        search(searchString);

                    }

                    @Override
                    public void onComplete() {

                    }

                });

    }

    private void sendChatMessage() {
        String messageString = messageEdit.getText().toString();


        // The message must have non-blank text and a recipient (token field text, a token, or an
        // SMS number). validateRecipients runs last, so its toast and token removal happen only
        // when the other checks pass.
        if (messageString.trim().length() > 0 && toView.getObjects() != null && (
                !TextUtils.isEmpty(
                        toView.getText())
                        || toView.getObjects().size() > 0 || smsToEdit.getText().toString().trim().length() > 0)
                && !validateRecipients()) {

            // The group size limit applies only to chats (2) and broadcasts (4). Example: with a
            // limit of 10, a chat with 11 tokens opens the max-limit dialog and nothing is sent.
            if (!(chatType == 2 || chatType == 4)
                    || toView.getObjects().size() <= getMaxGroupSize()) {

                if (AppUtils.isConversationApiEnabled()) {

                    // The progress dialog shown here is hidden on every callback path: in
                    // dispatchMessage, or in onError.
                    AppUtils.showProgress(getActivity(), null);
                    ConversationManager.ConversationCreate conversationCreate = new ConversationManager.ConversationCreate() {
                        // Fills in and opens the message only while the activity is alive and not
                        // finishing; the progress is hidden either way.
                        private void dispatchMessage(final MessageBean messageBean) {
                            if (getActivity() != null && (!getActivity().isFinishing())) {
                                populateMessage(messageBean);

                            }
                            AppUtils.hideProgress();
                        }


                        @Override
                        public void onError(int i) {
                            ToastHelper.show(getSafeContext(),
                                                    getSafeContext().getString(R.string.chat_error));
                            AppUtils.hideProgress();
                        }

                        @Override
                        public void onSuccess(Conversation conversation) {
                            // The created conversation is looked up as a space by its id and
                            // turned into a MessageBean, which is then handled on the UI thread.
                            final MessageBean messageBean = ChatService.getInstance()
                                    .toMessageBean(ChatService.getInstance()
                                            .findSpace(conversation.getConversationId()));
                            runOnUiThread(
                                    () -> dispatchMessage(messageBean));

                        }
                    };

                    ArrayList<String> members = new ArrayList<>();
                    boolean hasJabberId = false;
                    for (int i = 0; i < toView.getObjects().size(); i++) {
                        ContactInfo contact = toView.getObjects().get(i);
                        if (contact != null && contact.getJid() != null) {
                            ContactEntry entry = AppUtils.findContactEntry(contact.getContactId(),
                                                                          contact.getJid());
                            if (entry != null && (!TextUtils.isEmpty(entry.getJabberId())
                                    || !TextUtils.isEmpty(entry.getPhoneNumber()))) {
                                if (!TextUtils.isEmpty(entry.getJabberId())) {
                                    members.add(entry.getJabberId());
                                    // hasJabberId is only read when there is a single member.
                                    // Skipped contacts do not change it, so in that case it
                                    // describes the one member that was added: a Jabber id leads
                                    // to a chat conversation, and a phone number or raw JID to a
                                    // phone conversation.
                                    hasJabberId = true;
                                } else {
                                    hasJabberId = false;
                                    members.add(entry.getPhoneNumber());
                                }
                            } else {
                                String jid = contact.getJid();
                                int pos = jid.indexOf('@');
                                if (pos > 0 && jid.length() > (pos + 1)) {
                                    String tempdomain = jid.substring(pos + 1);
                                    if (tempdomain.contains(".")) {
                                        hasJabberId = false;
                                        members.add(jid);
                                    }
                                }
                            }
                        }
                    }

                    // A text message goes to the number typed in place of the recipients.
                    if (chatType == 16 && smsToEdit.getText().toString().trim().length() > 0) {
                        members.add(smsToEdit.getText().toString().trim());
                    }

                    // Only a new space sends a subject, and only when the space name is not empty.
                    String subject = null;
                    if (chatType == 32) {
                        String subjectString = spaceNameEdit.getText().toString();
                        if (!TextUtils.isEmpty(subjectString)) {
                            subject = subjectString;
                        }
                    }

                    // No members reports an error, which shows the chat_error toast. One member
                    // outside space mode gives a one-to-one conversation. Anything else, including
                    // a space with a single member, gives a group conversation.
                    if (members.isEmpty()) {
                        // nothing to do
                        conversationCreate.onError(-1);
                    } else if (members.size() == 1 && chatType != 32) {
                        // create p2p
                        if (hasJabberId) {
                            ChatService.getInstance()
                                    .createChatConversation(members.get(0), messageString, conversationCreate);
                        } else {
                            ChatService.getInstance()
                                    .createPhoneConversation(members.get(0), messageString,
                                                                     conversationCreate);
                        }
                    } else {
                        ChatService.getInstance()
                                .createGroupConversation(subject,
                                                                 members.toArray(new String[]{}),
                                                                 messageString, conversationCreate);
                    }

                } else {
                    // Without the conversation API the bean is built and sent at once, with no
                    // progress dialog.
                    populateMessage(
                            new MessageBean());
                }
            } else {
                ((DialogHostActivity) getActivity()).showInfoDialog(
                        getString(R.string.max_limit_group_title),
                                                                String.format(getString(R.string.max_limit_group_body),
                                                                              String.valueOf(
                                                                                      getMaxGroupSize())));
            }
        } else {
            // Empty messages are ignored.
            AppLog.debug(TAG, "Empty chat messages are ignored.");
        }
    }

    /**
     * Handles no switch changes; the switch state is read only when populateMessage builds a
     * broadcast.
     */
    public class SlideSwitchListener implements SwitchCompat.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    }



}
