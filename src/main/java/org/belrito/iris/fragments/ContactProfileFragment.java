/*
 * Shows one contact's profile and starts calls and chats with that contact. onStart calls
 * showContact each time. showContact looks the contact up from the "contactId" argument, falls
 * back to a bare ContactInfo when the id is a phone number nobody matches, and fills the views. It
 * keeps the result in the contact field, which call, chat and canChat read later at click time.
 * Call opens a number picker when the contact has several numbers, and the choice comes back
 * through onActivityResult. Chat saves an empty message and hands it to the home screen. Both
 * close a surrounding dialog, if any, through onActionDone.
 */
package org.belrito.iris.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.belrito.android.umslibrary.model.PresenceBean;
import com.momentum.mobility.connect.and.R;

import app.client.services.managers.ChatManager;
import app.client.services.managers.ContactManager;
import app.client.services.managers.PresenceManager2;
import client.core.services.managers.CallManager;
import client.core.services.messaging.SessionManager;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.datamodel.SelectNumberListItem;
import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.BrandingUtils;

import java.util.ArrayList;

import sdk.common.core.model.contact.ContactInfo;

/**
 * The profile of a contact: name, presence, job, numbers and e-mail, with Call and Chat. The
 * arguments name the contact: "contactId" (an id, JID, e-mail or number), "guestDisplayName"
 * (the name of a room guest, who has no profile) and "msgType" (the type of the conversation it
 * was opened from: a profile opened from an SMS conversation chats by SMS). A number that names
 * nobody is shown as such and can be called.
 */
public class ContactProfileFragment extends BaseFragment {
    public static final String TAG = "ContactProfileFragment";

    /**
     * Request code that ties the picker's result in onActivityResult to selectNumber; results
     * under any other code are ignored.
     */
    private static final int REQUEST_SELECT_NUMBER = 301;

    /**
     * Set by showContact, and null until it first runs or when nothing matches and the id is no
     * phone number; call, chat and canChat all check it before use.
     */
    protected ContactInfo contact;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_contact_profile, container, false);
        root.setBackgroundColor(BrandingUtils.getColor(inflater.getContext(), R.color.ContentBackground));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listeners are wired once per view, but they read the contact field only when tapped,
        // so they act on whatever the last showContact loaded.
        view.findViewById(R.id.contact_call).setOnClickListener(v -> call());
        view.findViewById(R.id.contact_chat).setOnClickListener(v -> chat());
        BrandingUtils.applyPrimaryButtonColor(requireContext(), (Button) view.findViewById(R.id.contact_call));
        BrandingUtils.applyPrimaryButtonColor(requireContext(), (Button) view.findViewById(R.id.contact_chat));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read again each time, so changes made elsewhere (presence, the contact) show.
        showContact();
    }

    /**
     * Null when there are no arguments; findContact and isPhoneNumber both receive that null, and
     * isPhoneNumber then answers false.
     */
    protected String getContactId() {
        return getArguments() != null ? getArguments().getString("contactId") : null;
    }

    /**
     * The contact the arguments name, or null when nobody matches.
     */
    protected ContactInfo findContact() {
        return ContactManager.getInstance().findContactInfo(getContactId());
    }

    /**
     * Whether the screen offers Call and Chat (not for the user's own profile).
     */
    protected boolean offersActions() {
        // Always true here; a subclass that returns false hides the Call and Chat bar and leaves
        // the number rows untappable.
        return true;
    }

    /**
     * The presence to show for the contact.
     */
    protected PresenceBean getPresence(ContactInfo shown) {
        // showContact calls this only when the contact has a non-empty JID, since presence is
        // keyed by JID.
        return PresenceManager2.getInstance().getPresence(shown.getJid());
    }

    protected void showContact() {
        View view = getView();
        // Without a view there is nothing to fill; the next onStart tries again.
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        contact = findContact();
        String contactId = getContactId();
        // Example: an unmatched id "012 345-67" passes isPhoneNumber and becomes a one-number
        // contact, while an unmatched id containing '@' does not and falls into the not-found
        // branch below.
        if (contact == null && isPhoneNumber(contactId)) {
            // A number of nobody known: it can still be called.
            contact = new ContactInfo();
            contact.setPhoneNumber(contactId);
            // One labelled number entry, so the number list shows it, a row tap can call it and
            // the primary-number check can enable Call.
            contact.addNumber(getString(R.string.number_label), contactId);
        }

        TextView name = view.findViewById(R.id.contact_name);
        TextView presence = view.findViewById(R.id.contact_presence);
        TextView job = view.findViewById(R.id.contact_job);
        TextView email = view.findViewById(R.id.contact_email);
        LinearLayout numbers = view.findViewById(R.id.contact_numbers);
        name.setTextColor(BrandingUtils.getColor(context, R.color.PrimaryContentText));
        presence.setTextColor(BrandingUtils.getColor(context, R.color.SecondaryContentText));
        job.setTextColor(BrandingUtils.getColor(context, R.color.SecondaryContentText));
        email.setTextColor(BrandingUtils.getColor(context, R.color.PrimaryContentText));
        // This runs on every start, so rows from an earlier pass are removed first; otherwise the
        // numbers would pile up.
        numbers.removeAllViews();

        // Nobody matched and the id is no phone number. The name shows the guest name, else the
        // raw id, else a not-found text, and everything else is hidden, including Call and Chat.
        if (contact == null) {
            String guestName = getArguments() != null ? getArguments().getString("guestDisplayName") : null;
            name.setText(!TextUtils.isEmpty(guestName) ? guestName
                    : !TextUtils.isEmpty(contactId) ? contactId : getString(R.string.contact_not_found));
            presence.setVisibility(View.GONE);
            job.setVisibility(View.GONE);
            email.setVisibility(View.GONE);
            view.findViewById(R.id.contact_actions).setVisibility(View.GONE);
            return;
        }

        name.setText(contact.getDisplayName());
        // A contact built from a bare number has no JID and so no presence; the presence line is
        // hidden for it.
        if (!TextUtils.isEmpty(contact.getJid())) {
            PresenceManager2.getInstance().showPresence(presence, getPresence(contact), true);
            presence.setVisibility(View.VISIBLE);
        } else {
            presence.setVisibility(View.GONE);
        }
        // Job details live only on the stored Contact, which is found by JID. No JID or no stored
        // entry leaves the job line hidden.
        Contact stored = TextUtils.isEmpty(contact.getJid()) ? null : ContactManager.getInstance().findContact(contact.getJid());
        Contact.JobInfo jobInfo = stored != null ? stored.getJobInfo() : null;
        if (jobInfo != null && !TextUtils.isEmpty(jobInfo.getTitle())) {
            // Example: title "Engineer" with department "Sales" is formatted through
            // job_in_department; with an empty department, "Engineer" alone shows.
            job.setText(TextUtils.isEmpty(jobInfo.getDepartment()) ? jobInfo.getTitle()
                    : getString(R.string.job_in_department, jobInfo.getTitle(), jobInfo.getDepartment()));
            job.setVisibility(View.VISIBLE);
        } else {
            job.setVisibility(View.GONE);
        }
        for (ContactInfo.Number number : contact.getNumbers()) {
            TextView row = new TextView(context);
            row.setText(getString(R.string.number_row, number.getLabel(), number.getNumber()));
            row.setTextColor(BrandingUtils.getColor(context, R.color.PrimaryContentText));
            // setPadding takes pixels, so this spacing does not scale with screen density.
            row.setPadding(0, 8, 0, 8);
            if (offersActions()) {
                // The lambda captures this row's own number, so a row tap calls it directly and
                // skips the picker.
                row.setOnClickListener(v -> callNumber(number.getNumber()));
            }
            numbers.addView(row);
        }
        email.setText(contact.getEmail());
        email.setVisibility(TextUtils.isEmpty(contact.getEmail()) ? View.GONE : View.VISIBLE);

        // A call goes to the contact's primary number, or to the one picked of several.
        boolean callable = !TextUtils.isEmpty(ContactManager.getInstance().getPrimaryNumber(contact));
        // Set on every pass because the not-found branch hides the actions, and a later pass that
        // finds a contact must show them again.
        view.findViewById(R.id.contact_actions).setVisibility(offersActions() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.contact_call).setEnabled(callable);
        view.findViewById(R.id.contact_chat).setEnabled(canChat());
    }

    /**
     * A chat needs a messaging id, or a number when the profile came from an SMS conversation.
     */
    private boolean canChat() {
        // Example: a contact with no JID but with a phone number can chat only when opened with
        // msgType "sms" in any letter case; opened from another conversation type, Chat stays
        // disabled.
        return contact != null && (!TextUtils.isEmpty(contact.getJid()) || (isSmsProfile() && !TextUtils.isEmpty(contact.getPhoneNumber())));
    }

    private boolean isSmsProfile() {
        String msgType = getArguments() != null ? getArguments().getString("msgType") : null;
        // The constant comes first, so a missing msgType (null) gives false instead of throwing.
        return "SMS".equalsIgnoreCase(msgType);
    }

    private void call() {
        if (contact != null && getActivity() != null) {
            // With several numbers the picker decides, and the call is placed later from
            // onActivityResult.
            if (CallManager.getInstance().hasMultipleNumbers(contact)) {
                selectNumber();
                return;
            }
            CallManager.getInstance().callContact(getActivity(), contact, 1);
            onActionDone();
        }
    }

    /**
     * A contact with several numbers: the user picks the one to call; onActivityResult calls it.
     */
    private void selectNumber() {
        // The picker receives each number's label and value in the contact's order, and the
        // contact's name as its title.
        ArrayList<SelectNumberListItem> numbers = new ArrayList<>();
        for (ContactInfo.Number number : contact.getNumbers()) {
            numbers.add(new SelectNumberListItem(number.getLabel(), number.getNumber()));
        }
        Bundle args = new Bundle();
        args.putParcelableArrayList("numbers", numbers);
        args.putString("title", contact.getDisplayName());
        SelectNumberDialogFragment dialog = new SelectNumberDialogFragment();
        dialog.setArguments(args);
        // The target fragment and request code let the dialog send the picked number back to this
        // fragment's onActivityResult under REQUEST_SELECT_NUMBER.
        dialog.setTargetFragment(this, REQUEST_SELECT_NUMBER);
        dialog.show(getParentFragmentManager(), "SelectNumberDialogFragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing intent or a missing "number" extra leaves picked null, so nothing is called.
        SelectNumberListItem picked = data != null ? data.getParcelableExtra("number") : null;
        if (requestCode == REQUEST_SELECT_NUMBER && resultCode == Activity.RESULT_OK && picked != null) {
            callNumber(picked.getNumber());
        }
    }

    /**
     * Shared by number-row taps and the picker's result; the number is passed on as given, without
     * trimming.
     */
    private void callNumber(String number) {
        if (getActivity() != null) {
            CallManager.getInstance().callNumber(getActivity(), number, 1);
            onActionDone();
        }
    }

    /**
     * Opens the conversation with the contact; an empty message is saved first so the
     * conversation exists when it opens.
     */
    private void chat() {
        // Opening the conversation needs the home screen. Anywhere else, or without a JID or SMS
        // number, the tap does nothing.
        if (!canChat() || !(getActivity() instanceof HomeScreenActivity)) {
            return;
        }
        // A JID wins over SMS: a contact with a JID that was opened from an SMS conversation still
        // gets a "chat" message to its JID.
        boolean sms = isSmsProfile() && TextUtils.isEmpty(contact.getJid());
        MessageBean message = new MessageBean();
        message.setBody("");
        message.setFrom(SessionManager.getInstance().getUserJid());
        message.setTo(sms ? contact.getPhoneNumber() : contact.getJid());
        message.setType(sms ? "SMS" : "chat");
        message.setLang(AppUtils.getLanguageCode());
        message.setCreatedTs(System.currentTimeMillis());
        message.setIsSender(true);
        ChatManager.getInstance().saveMessage(message);
        // The home activity is taken before onActionDone dismisses a surrounding dialog, and the
        // conversation is opened on it afterwards.
        HomeScreenActivity home = (HomeScreenActivity) getActivity();
        onActionDone();
        home.openConversation(message);
    }

    /**
     * Inside the contact dialog, the dialog closes once a call or chat starts.
     */
    private void onActionDone() {
        // Only a DialogFragment that directly hosts this fragment is dismissed. The state-loss
        // variant does not throw if the activity's state has already been saved.
        Fragment parent = getParentFragment();
        if (parent instanceof DialogFragment) {
            ((DialogFragment) parent).dismissAllowingStateLoss();
        }
    }

    private static boolean isPhoneNumber(String value) {
        // A value with '@' never counts as a number. Separators are stripped before the
        // global-number check, so "012 345-67" is tested as "01234567".
        return !TextUtils.isEmpty(value) && value.indexOf('@') < 0 && PhoneNumberUtils.isGlobalPhoneNumber(PhoneNumberUtils.stripSeparators(value));
    }
}
