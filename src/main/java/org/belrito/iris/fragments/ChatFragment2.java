/*
 * Shows a single conversation. It turns the opened message into a window id and a conversation
 * partner, binds the toolbar and compose views after a short delay, and fills a RecyclerView from
 * a view model's chat items. The layout depends on the chat type. One-to-one chats and group
 * aliases get a compose bar, broadcasts and alerts are read-only unless the user sent them, and
 * room chats switch between compose, join and web-meeting views by room model and room state.
 * Sending builds a MessageBean and hands it to SessionManager, and the options menu is rebuilt on
 * each prepare. A content observer registered in onStart and removed in onStop reloads items when
 * messages, contacts or rooms change.
 */
package org.belrito.iris.fragments;

import sdk.common.core.logging.AppLog;
import sdk.common.core.model.contact.ContactInfo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.model.JID;
import com.belrito.android.umslibrary.model.MUCParticipant;
import com.belrito.android.umslibrary.model.PresenceBean;
import com.belrito.android.umslibrary.request.SendMessageRequest;
import com.momentum.mobility.connect.and.R;

import app.client.services.analytics.Analytics;
import app.client.services.chat.ChatItem;
import app.client.services.dialogs.call.CallDialogFragment;
import app.client.services.managers.AccountSettings;
import client.core.services.managers.CallManager;
import client.core.services.managers.CapabilityManager;
import app.client.services.managers.ChatManager;
import app.client.services.managers.ConnectionManager;
import app.client.services.managers.ContactManager;
import app.client.services.managers.PresenceManager2;
import client.core.services.managers.RoomManager;
import client.core.services.messaging.SessionManager;
import app.client.services.viewmodels.ContactViewModel;
import app.client.services.viewmodels.ConversationViewModel;
import client.core.app.messaging.ChatService;
import sdk.common.core.api.spaces.SpaceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.belrito.iris.activity.DialogHostActivity;
import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.adapters.ChatAdapter;
import org.belrito.iris.crop.ImageCropper;
import org.belrito.iris.customviews.DividerItemDecoration;
import org.belrito.iris.customviews.WrapContentLinearLayoutManager;
import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.db.GroupMember;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.BrandingUtils;
import org.belrito.iris.util.PreferenceUtils;

/**
 * The fragment is its own click listener for views and its own item listener for context-menu
 * entries, so onClick and onMenuItemClick dispatch on view and item ids.
 */
public class ChatFragment2 extends BaseFragment implements View.OnClickListener, MenuItem.OnMenuItemClickListener
{
   public static final String TAG = ChatFragment2.class.getSimpleName();
   private View rootView;
   /**
    * Created in onCreateView and shared by two registrations, with ChatManager and with
    * RoomManager, which onStart adds and onStop removes.
    */
   private ContentObserver contentObserver = null;
   private RecyclerView chatList;
   private ChatAdapter chatAdapter;
   private ChatManager chatManager;
   private EditText composeEditor;
   private TextView sendButton;
   private TextView titleView = null;
   private TextView subtitleView = null;
   private Toolbar toolbar = null;
   private TextView replyToView;
   private ImageView broadcastIcon = null;
   private ImageView mediaIcon = null;
   private ImageView helpIcon = null;
   private View composeView = null;
   private View readOnlyView = null;
   private TextView readOnlyMessageView = null;
   private View joinRoomParent;//Parent view of the textview of joinRoom
   private TextView joinRoomButton;//TextView to show "JOIN_ROOM" text
   //Webex Join Room Views
   private RelativeLayout webexJoinLayout;
   private Button webexJoinButton;
   private TextView webexMeetingView;
   /**
    * Read from the arguments; when true, updateTitle leaves the title and subtitle texts as they
    * are and only the participant summary may change them.
    */
   private boolean pagingEnabled = false;
   /**
    * Bound to the looper of the thread that built the fragment; it runs the delayed view binding,
    * the content observer's callbacks and its delayed refreshes, and onDestroyView clears every
    * pending one.
    */
   private Handler handler = new Handler();
   private ArrayList<ChatItem> chatItems;
   /**
    * The message the screen was opened with, swapped for the repository copy in loadConversation;
    * its to, from and contactId fields decide the other party in most handlers below.
    */
   private MessageBean currentMessage;

   private LinearLayoutManager layoutManager;
   /**
    * windowId keys the chat item list, deletion and unread counts, while conversationId is the
    * address messages are sent to and the id rooms are checked by.
    */
   private String windowId;
   private String domain;
   private String chatType;
   /**
    * The other party's id for plain chats, or the room id (falling back to the window id) for
    * groupchat.
    */
   private String conversationId;
   /**
    * Starts true and is only re-evaluated while still true in initViews, so once lowered it stays
    * lowered for this fragment; the send button needs both this flag and non-empty text.
    */
   private boolean sendEnabledFlag = true;
   private ContactInfo contactInfo;
   /**
    * Last presence handed to updatePresence or built by setPresenceStatus; updateTitle reuses it
    * instead of showing the pending state again.
    */
   private PresenceBean presence;
   /**
    * Filled by updateParticipantSummary for group aliases and own broadcasts or alerts, and handed
    * to the member list views by the user and participants actions.
    */
   private ArrayList<Contact> participants;
   /**
    * Job title of the resolved contact, shown as subtitle for incoming broadcasts and alerts.
    */
   private String subtitleText;

   private View.OnClickListener navigationClickListener;
   private String displayName;
   private String queryString;
   private String actionString;

   /**
    * Set only when the screen was opened with a search query; the first scroll after items arrive
    * jumps to this message and then clears it.
    */
   private String scrollToMsgId;

   /**
    * Members of a group alias, alert or broadcast; sendComposedMessage turns them into the
    * message's addressee list.
    */
   private List<GroupMember> groupMembers;

   /**
    * Full display height in pixels, the baseline the keyboard detector compares the visible frame
    * against; refreshed on configuration changes because rotation swaps it.
    */
   private int screenHeight;

   /**
    * The listener is created once and reused on every call, so the icon id and listener passed in
    * are ignored. Only isMainNav and the hidden-icon setting reach updateHomeButton.
    */
   @Override
   protected void setupNavigation(boolean isMainNav, int iconResId,
         View.OnClickListener listener)
   {
      if (navigationClickListener == null)
      {
         navigationClickListener = new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               // On tablets the MessagesFragment found by tag is refreshed before this screen is
               // popped, so the list reflects reads or deletions made here.
               if(getResources().getBoolean(R.bool.isTablet))
               {
                  MessagesFragment fragment = (MessagesFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MessagesFragment.TAG);
                  if(fragment != null)
                  {
                     fragment.refreshList(true);
                  }
               }
               ((HomeScreenActivity) getActivity()).popBackStackSafely(false);
            }
         };
      }
      // With the navigation icon hidden, -1 is passed in place of the arrow drawable.
      if (AppUtils.isNavigationIconHidden())
      {
         ((HomeScreenActivity) getActivity()).updateHomeButton(isMainNav, navigationClickListener, -1);
      }
      else
      {
         ((HomeScreenActivity) getActivity()).updateHomeButton(isMainNav, navigationClickListener, R.drawable.action_top_nav_arrow);
      }
   }

   /**
    * Keyboard-visibility subscription; subscribeKeyboardEvents creates it only when none is live
    * and onStop disposes it, so each start/stop cycle holds at most one.
    */
   private Disposable disposable;
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setHasOptionsMenu(true);
      // Captured before any view exists so the first layout pass of the keyboard detector already
      // has a baseline.
      screenHeight = getResources().getDisplayMetrics().heightPixels;
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      screenHeight = getResources().getDisplayMetrics().heightPixels;
   }

   /**
    * The manager and observer are set here because onViewCreated immediately calls
    * loadConversation, which reads chatManager.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState)
   {
      rootView = inflater.inflate(R.layout.chat_layout, container, false);
      contentObserver = new ChatContentObserver(handler);
      chatManager = ChatManager.getInstance();
      return rootView;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState)
   {
      Analytics.getInstance().trackScreen("Conversation Details");
      super.onViewCreated(view, savedInstanceState);
      // Both view models are scoped to this fragment; without arguments nothing is loaded and
      // initViews never runs, leaving the view fields null.
      chatViewModel = ViewModelProviders.of(this).get(ConversationViewModel.class);
      contactViewModel = ViewModelProviders.of(this).get(ContactViewModel.class);

      Bundle args = getArguments();
      if (args != null)
      {
         pagingEnabled = args.getBoolean("pagingEnabled", false);
         currentMessage = (MessageBean) args.getSerializable("messageBean");
         loadConversation();
      }
   }


   /**
    * Computes the correct view to display and retrieves the corresponding model
    *
    */
   private void loadConversation()
   {
      // Prefers the stored copy of the message, which carries the latest state, over the
      // serialized one from the arguments.
      MessageBean messageFromRepo = chatManager.getMessage(currentMessage.getMsgId());
      if(messageFromRepo!=null) {
         // The stored copy keeps the passed message's custom type when that is SMS, so an SMS
         // thread is not shown with the stored type.
         if ("SMS".equalsIgnoreCase(currentMessage.getCustomType())) {
            messageFromRepo.setType(currentMessage.getCustomType());
         }
         currentMessage  = messageFromRepo;
      }
      else {
         // No stored copy exists yet, so a new MessageBean is built from the passed one.
         currentMessage = new MessageBean(currentMessage);
      }

      windowId = currentMessage.getWindowId();
      domain = currentMessage.getDomain();
      chatType = currentMessage.getType();
      // The conversation partner is the other end of the message: if the user sent a message to
      // bob, conversationId is bob; if bob sent it, it is still bob via getFrom.
      if(AppUtils.isOwnMessage(currentMessage)) {
         conversationId = currentMessage.getTo();
      } else {
         conversationId = currentMessage.getFrom();
      }

      // Group chats are addressed by room id; when ConnectionManager has none for this partner,
      // the window id is used instead.
      if ("groupchat".equalsIgnoreCase(chatType) ){
         String roomId = ConnectionManager.getInstance().getRoomId(null, conversationId);
         if(roomId != null){
            conversationId = roomId;
         }else{
            conversationId = currentMessage.getWindowId();
         }
      }

      // The arguments must contain a chatwindowBundle here, since it is read without a null check.
      Bundle bundle = getArguments().getBundle("chatwindowBundle");
      queryString = (String) bundle.get("queryString");
      actionString =  (String) bundle.get("actionString");
      // A non-empty search query means the screen was opened on a search hit, so the list will
      // scroll to this message rather than to the bottom.
      if(!TextUtils.isEmpty(queryString)) {
         scrollToMsgId = currentMessage.getMsgId();
      }
      // Only these three group types carry a member list that later becomes the addressees of sent
      // messages.
      if(!TextUtils.isEmpty(chatType) && ("groupalias".equalsIgnoreCase(chatType)||
                                          "groupalert".equalsIgnoreCase(chatType)||
                                          "groupbroadcast".equalsIgnoreCase(chatType))) {
         groupMembers = currentMessage.getMemberList();
      }
      if (currentMessage != null){
         // Same partner rule as the title lookup: for groupchat the room on the other side of the
         // message, otherwise the stored contact id; contactObserver keeps the result in
         // contactInfo.
         String windowGuid = "groupchat".equalsIgnoreCase(chatType) ? currentMessage.isSender() ? currentMessage.getTo() : currentMessage.getFrom() : currentMessage.getContactId();
           contactViewModel.getContactInfo(windowGuid).observe(this, contactObserver);
      }

      // Views are bound after a short delay
      handler.postDelayed(new Runnable()
      {
         @Override
         public void run()
         {
            // The delay may outlive the fragment, so binding is skipped once arguments or activity
            // are gone; onDestroyView also removes the pending runnable.
            if (getArguments() != null && getActivity() != null)
            {
               initViews(getView());
               // Items are observed only after initViews, because onChatItemsChanged writes into
               // the adapter and list that initViews creates.
               chatViewModel.getChatItems(windowId ).observe(ChatFragment2.this, chatItemsObserver);
               // An action string of join presses the Join Room button once the views are bound,
               // and only if the join views ended up visible.
               if(!TextUtils.isEmpty(actionString) && actionString.equalsIgnoreCase("join")){
                  joinRoomIfRequested();
               }
            }
         }
      }, 210);
      // These two run at once, before the delayed binding; refreshRoomIfActive relies only on
      // conversationId, which is already set above.
      onChatViewReady();
      refreshRoomIfActive();
   }

   // Hook for work once the chat list is set up.
   private void onChatViewReady() {
   }

   /**
    * Handles the speech recognition result started from the voice button.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
      // Request codes above 65536 are reduced modulo 65536: 66770 becomes 1234. A value of exactly
      // 65536 is left as is.
      int requestCodeInternal = (requestCode > 65536) ? requestCode
            % 65536 : requestCode;
      switch (requestCodeInternal)
      {
         // 1234 is the same code the voice case of onClick passes to startActivityForResult.
         case 1234:
            if (resultCode == Activity.RESULT_OK)
            {
                ArrayList<String> textMatchList = data
                      .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (textMatchList != null && textMatchList.size() > 0)
                {
                   // The results come best first: the best one is the message text
                   composeEditor
                         .setText(textMatchList.get(0));
                }
            }
            break;
      }
   }

   // ********************************************
   // Lifecycle calls
   // ********************************************

   @Override
   public void onStart()
   {
      // Registers for message and room changes and resubscribes to keyboard events each time the
      // fragment becomes visible again.
      super.onStart();

      try
      {
         if (chatManager != null) {
            // The observer is keyed by the class's simple name, the same key onStop unregisters
            // with.
            chatManager.registerObserver(ChatFragment2.class.getSimpleName(), contentObserver);
         }
         RoomManager.getInstance().registerObserver(contentObserver);
         // joinRoomButton is non-null only after initViews, so group chat state is refreshed only
         // once views exist; any exception in this block is dropped.
         if (joinRoomButton != null)
            updateGroupChatState();
      } catch (Exception e) {
      }
      subscribeKeyboardEvents();
   }


   @Override
   public void onResume()
   {
      super.onResume();
   }

   @Override
   public void onStop()
   {
      // Undoes onStart: the chat observer is removed by key, the room observer under the
      // conditions below, and the keyboard subscription is disposed.
      super.onStop();

      // decouple the content observer
     if (chatManager != null)
      chatManager.unregisterObserver(ChatFragment2.class.getSimpleName());
      // The room observer stays registered while the activity is finishing or the home screen
      // reports a pending resume; otherwise it is removed.
      if (getActivity() != null & !getActivity().isFinishing() && !((HomeScreenActivity) getActivity()).isPendingResume())
      {
         RoomManager.getInstance().unregisterObserver(contentObserver);
      }
      //Cancel the Subscription only if it hasn't been disposed off before .
      if(disposable != null && !disposable.isDisposed())
         disposable.dispose();
   }

   @Override
   public void onDestroy()
   {
      // Dropping the adapter makes the null checks in onClick, onChatItemsChanged and
      // refreshChatAdapter skip their adapter work after destruction.
      chatAdapter = null;
      ((HomeScreenActivity) getActivity()).updateAccessibilityImportance();
      super.onDestroy();
   }


   /**
    * Reacts to message, room and contact updates.
    */
   private class ChatContentObserver extends ContentObserver
   {
      /**
       * The handler passed in decides which thread onChange runs on; onCreateView passes the
       * fragment's handler.
       */
      public ChatContentObserver(Handler handler)
      {
         super(handler);
      }

      /**
       * Filters the change URI, reacts to contact, vCard and join-cancel updates, and then
       * schedules a reload of the chat items.
       */
      @Override
      public void onChange(boolean selfChange, Uri uri)
      {
         super.onChange(selfChange, uri);
         // A detached fragment cannot read its string resources, so changes arriving after detach
         // are dropped before anything else, including the sound flag reset.
         if (getActivity() == null)
         {
            return;
         }

         if( uri != null){
            // Participant list updates are ignored entirely: no reload is scheduled and the sound
            // flag is left as it is.
            if (uri.toString().equalsIgnoreCase(getString(R.string.mucparticipantlistupdate))) {
               return;
            }
            // The receive sound plays only while the global flag is set, the fragment is not
            // hidden, and the URI is a message update; the flag is cleared below.
            if(AppUtils.messageSoundPending){
               if (! isHidden() && uri.toString().startsWith(getString(R.string.messageupdate))) {
                  AppUtils.playSound(R.raw.receive_sound);
               }
            }

            List<String> paths = uri.getPathSegments();

            // When the first path segment is the contacts-update marker, the parent is told only
            // if the contactId query parameter matches this conversation's other party.
            if(paths != null && paths.size() > 0 && paths.get(0).equalsIgnoreCase(getString(R.string.contactsupdate))) {
               String username = uri.getQueryParameter("contactId");
               if(currentMessage != null && username != null && username.equalsIgnoreCase(AppUtils.isOwnMessage(currentMessage)?currentMessage.getTo():currentMessage.getFrom())) {
                  if((getParentFragment() != null) && getParentFragment() instanceof ChatFragment) {
                     ((ChatFragment)getParentFragment()).onContactUpdated(currentMessage);
                  }
               }
            }else {
               // Otherwise a URI starting with the contacts-update string notifies the parent
               // ChatFragment for any contact; this path casts without an instanceof check.
               if (uri.toString().startsWith(getString(R.string.contactsupdate))) {
                  if ((currentMessage != null)) {
                     if(getParentFragment() != null) {
                        ((ChatFragment) getParentFragment()).onContactUpdated(currentMessage);
                     }
                  }
               }else if (uri.toString().equals(getString(R.string.vcardupdate))) {
                  // A vCard change can alter names used in menu titles, so the menu is rebuilt.
                  refreshOptionsMenu();
               } else if (uri.toString().equals(getString(R.string.canceljoinroomupdate))){
                  // A cancelled join resets the button label from joining back to join.
                  joinRoomButton.setText(R.string.join_room);
               }
            }
         }
         // Cleared on every change that gets this far, so one pending flag plays the sound at most
         // once.
         AppUtils.messageSoundPending = false;
         // The reload waits 500 ms, so a burst of changes arrives before the items are requested
         // again.
         handler.postDelayed(new Runnable()
         {
            @Override
            public void run()
            {
               // Requests the window's chat items again without attaching a new observer.
               chatViewModel.getChatItems(windowId);

               // A room list change can flip a room between active and inactive, so the compose
               // and join views are recomputed.
               if (uri!= null && uri.toString().equalsIgnoreCase(ChatFragment2.this.getString(R.string.mucroomlistupdate)))
               {
                  updateGroupChatState();
               }
            }
         }, 500);

      }
   }

   /**
    * Menu ids from the fragment menu and, through the listener set in initViews, from the toolbar
    * menu are handled here; every handled case returns true.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      final int id = item.getItemId();
      switch (id)
      {
      case R.id.menu_call:
      case R.id.menu_chat:
         // Call and chat act on the person behind the conversation: for groupchat the room
         // partner, otherwise the stored contact id.
         AppLog.debug(TAG, "Onclick of " + ((id == R.id.menu_call) ? "Call" : "Chat"));
         String lookupId = null;
         Contact contactObj = null;
         if (chatType.equalsIgnoreCase("groupchat")) {
            lookupId = currentMessage.isSender() ? currentMessage.getTo() :  currentMessage.getFrom();
         } else {
            lookupId = currentMessage.getContactId();
         }

         // The local contact list is tried first, then the directory; if neither finds one,
         // nothing happens and the item still counts as handled.
         if (lookupId != null)
         {
            contactObj = ContactManager.getInstance().getContact(lookupId);
            if (contactObj == null)
            {
               contactObj = ContactManager.getInstance().getDirectoryContact(lookupId);
            }
         }

         if (contactObj != null)
         {
            // With video calling enabled, the caller picks voice or video from the dialing menu;
            // dialRoom false routes that pick to callContact in onMenuItemClick.
            if ((id == R.id.menu_call) && CallManager.getInstance().isVideoCallEnabled())
            {
               Bundle bData = new Bundle();
               bData.putBoolean("dialRoom", false);
               AppUtils.showDialingMenu(this, rootView, bData);
            }
            else
            {
               if (id == R.id.menu_call)
               {
                  CallManager.getInstance().callContact(getActivity(), contactObj, 1);
               }
               else
               {
                  // A new chat is started with the contact's IM id, or with its display name when
                  // no IM id is set.
                  startChatWith((!TextUtils.isEmpty(contactObj
                        .getImpId())) ? contactObj.getImpId() : AppUtils
                        .getDisplayName(contactObj));
               }
            }
         }
         return true;
      case R.id.menu_sms_action_profile:
         AppLog.debug(TAG, "Onclick of menu SMS profile");
         // The SMS profile opens the stored contact id, which for SMS threads is the remote number
         // or contact.
         openContactProfile(currentMessage.getContactId());
         return true;
      case R.id.get_new_msg:
         // Asks the session to fetch messages from the server; the content observer then reloads
         // the list.
         SessionManager.getInstance().fetchMessages();
         return true;
      case R.id.view_profile:
      case R.id.action_profile:
         // Opens the profile of the other party of the current message.
         openContactProfile(currentMessage.isSender() ? currentMessage.getTo() : currentMessage.getFrom());
         return true;
      // This item is labelled Join Room or Leave Room by onPrepareOptionsMenu; the branch below
      // mirrors that labelling.
      case R.id.action_new_broadcast:
         String groupln;
            if(currentMessage.isSender()){
                groupln = currentMessage.getTo();
            }else {
                groupln = currentMessage.getFrom();
            }
         // Web-meeting rooms are not joined in-app: their URL is opened, or a toast is shown when
         // none is known.
         if(ConnectionManager.getInstance().getRoomModel(groupln) == ConnectionManager.ROOM_MODEL_WEB_MEETING){
            String joinUrl = ConnectionManager.getInstance().getWebexUrl(null,groupln);
                 if(!TextUtils.isEmpty(joinUrl)){
                    AppUtils.openUrl(joinUrl);
                 }else{
                    AppLog.debug(TAG,"Webex url is empty");
                    AppUtils.showToast(getActivity(),getString(R.string.room_info_not_available),Toast.LENGTH_LONG);
                 }
               return true;
         }
         String roomId = ConnectionManager.getInstance().getRoomId(null , groupln);
         // An active room is left, any other known room id is joined, and a null room id only
         // shows a toast.
         if(RoomManager.getInstance().isRoomActive(roomId)){
            AppLog.debug(TAG,"Onclick of Leave Room from option menu");
            AppUtils.showProgress(getActivity(), "");
            RoomManager.getInstance().leaveRoom(roomId, false);
         }else if(roomId != null){
            AppLog.debug(TAG,"Onclick of Join Room from option menu");
            // Progress stays up until the join stream emits a result or fails; failures go to
            // onJoinRoomFailedFromMenu, which also hides it.
            Observable stream = RoomManager.getInstance().joinRoom(getActivity(), groupln, roomId, null);
            AppUtils.showProgress(getActivity(), "");
            stream.subscribe(result -> AppUtils.hideProgress(),error -> onJoinRoomFailedFromMenu(error));

         } else {
            AppLog.debug(TAG,"RoomId is null failed to Join Room");
            AppUtils.showToast(getActivity(), getString(R.string.room_info_not_available),
                  Toast.LENGTH_LONG);
         }
         return true;
      case R.id.action_user:

         // Tablets show the member list in a common dialog, phones in the group members screen;
         // both receive the participants list built by updateParticipantSummary.
         if (getResources().getBoolean(R.bool.isTablet)) {
            Bundle data = new Bundle();
            data.putInt("fragmentId", 2001);
            data.putSerializable("participantList", participants);
            ((HomeScreenActivity) getActivity()).showCommonDialog(data);
         } else {
            ((HomeScreenActivity) getActivity()).showGroupMembers(participants, null);
         }
         return true;

      case R.id.action_video_call:
         // Video call (type 2) to the contact delivered by contactObserver.
         CallManager.getInstance().callContact(getActivity(), contactInfo, 2);
         return true;

      case R.id.delete_chat:
         if (currentMessage != null)
         {
            // Messages are deleted first so their count can be reported, then the window; the list
            // fragment drops the row only if the window deletion reports success.
            int deleteCount = chatManager.deleteMessages(currentMessage.getWindowId());
            Analytics.getInstance().getConversationEvents().onConversationDeleted(currentMessage.getType(), deleteCount);
            if (ChatManager.getInstance().deleteWindow(currentMessage.getWindowId())) {
               MessagesFragment fragment = (MessagesFragment)
                     getActivity().getSupportFragmentManager().findFragmentByTag(MessagesFragment.TAG);
               if(fragment != null){
                  fragment.removeConversation(currentMessage.getWindowId());
               }
            }
         }
         ((HomeScreenActivity) getActivity()).popBackStackSafely(false);
         // The screen closes even when there was no message to delete.
         return true;
      case R.id.action_view_participants:
         AppLog.debug(TAG,"Onclick of View Room Participants");
         // Alias, broadcast and alert chats show the stored member list; other chats open the room
         // participants dialog.
         openParticipantsView();
         return true;
      case R.id.action_leave_room:
         AppLog.debug(TAG,"Onclick of Leave Room");
         String groupId;
         if(currentMessage.isSender()){
            groupId = currentMessage.getTo();
         }else {
            groupId = currentMessage.getFrom();
         }
         // Leaving resolves the room id from the room partner, the same way the join item does.
         String roomIdFromGroupId = ConnectionManager.getInstance().getRoomId(null , groupId);
         AppUtils.showProgress(getActivity(), "");
         RoomManager.getInstance().leaveRoom(roomIdFromGroupId, false);
         return true;
      // When the contact has dial options, a menu lets the user choose; dialRoom true makes
      // onMenuItemClick dial the room rather than the contact.
      case R.id.action_mark:
         if (CallManager.getInstance().hasDialOptions(contactInfo))
         {
            Bundle bData = new Bundle();
            bData.putBoolean("dialRoom", true);
            AppUtils.showDialingMenu(this, rootView, bData);
         }
         else
         {
            CallManager.getInstance().dialRoom(getActivity(), contactInfo, 1);
         }
         return true;
      case R.id.action_copy_my_room_invitation:
         AppLog.debug(TAG,"Onclick of copy my room invitation");
         // Copies the user's own room invitation, or shows a toast when there is none.
         String myRoomLink = RoomManager.getInstance().getMyRoomInvitation();
         if(!TextUtils.isEmpty(myRoomLink)){
            AppUtils.copyToClipboard(getContext(),myRoomLink);
         }else{
            Toast.makeText(getContext(),getString(R.string.unable_to_process),Toast.LENGTH_SHORT).show();
         }
         return true;
      case R.id.action_email_my_room_invitation:
         AppLog.debug(TAG,"Onclick of email my room invitation");
         String roomLink = RoomManager.getInstance().getMyRoomInvitation();
         if(!TextUtils.isEmpty(roomLink)){
            // The subject is the invitation-subject string filled in with the app's full name; the
            // invitation text becomes the email body.
            String subjectText  = String.format(getString(R.string.myroom_invitation_subject), getString(R.string.app_full_name));
            AppUtils.composeEmail(getContext(),subjectText,roomLink,null,null);
         }else{
            Toast.makeText(getContext(),getString(R.string.unable_to_process),Toast.LENGTH_SHORT).show();
         }
         return true;
      case R.id.action_copy_guest_join_link:
         // Copies the text returned by getMyRoomInvitation, with the same empty-text toast as the
         // copy-invitation item.
         AppLog.debug(TAG,"Onclick of copy guest join link");
         String guestjoinLink = RoomManager.getInstance().getMyRoomInvitation();
         if(!TextUtils.isEmpty(guestjoinLink)){
            AppUtils.copyToClipboard(getContext(),guestjoinLink);
         }else{
            Toast.makeText(getContext(),getString(R.string.unable_to_process),Toast.LENGTH_SHORT).show();
         }
         return true;
         case R.id.shared_content:
            // Shared content is handled by the parent ChatFragment, and only when the parent is
            // one.
            if((getParentFragment() != null ) && getParentFragment() instanceof ChatFragment ) {
               ((ChatFragment)getParentFragment()).showSharedContent(1);
            }
            return true;
      default:
         return super.onOptionsItemSelected(item);
      }
   }

   /**
    * Handles items of the context menus built in onCreateContextMenu; the dialRoom flag travels in
    * the item's intent.
    */
   @Override
   public boolean onMenuItemClick(MenuItem item)
   {
      Intent intent = item.getIntent();
      Bundle item_bundle = null;
      boolean isDialRoom = false;
      // The flag is read from the bundle that onCreateContextMenu copied from the anchor view's
      // R.id.data tag; items without that bundle count as contact calls.
      if (intent != null &&  (item_bundle = intent
            .getBundleExtra("menuItemView")) != null) {
         isDialRoom = item_bundle.getBoolean("dialRoom");
      }
      // voice_call maps to type 1 and video_call to type 2, for both room dialling and contact
      // calls.
      if (isDialRoom) {

         if (item.getItemId() == R.id.video_call || item.getItemId() == R.id.voice_call) {
            AppLog.debug(TAG, "Establishing voice call");
            int callType = (item.getItemId() == R.id.voice_call) ? 1
                  : 2;
            CallManager.getInstance().dialRoom(getActivity(), contactInfo, callType);
         }
      } else {
         if (item.getItemId() == R.id.video_call || item.getItemId() == R.id.voice_call) {
            AppLog.debug(TAG, "Launching voice or video call");
            int callType = (item.getItemId() == R.id.voice_call) ? 1
                  : 2;
            CallManager.getInstance().callContact(getActivity(), contactInfo, callType);
         }
      }

      // Camera and gallery come from the send-media menu; ImageCropper gets the fragment so
      // results come back to it.
      if (item.getItemId() == R.id.camera)
      {
         ImageCropper.openCamera(this);
      }
      else if (item.getItemId() == R.id.gallery)
      {
         ImageCropper.openGallery(this);
      }
      // After its own handling the item still goes through the regular options handler, which
      // returns false for these ids through the default case.
      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onCreateContextMenu(final ContextMenu contextmenu,
         View view, ContextMenu.ContextMenuInfo contextmenuinfo)
   {
      super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
      final MenuInflater menuinflater = getActivity().getMenuInflater();
      // The send-media menu reuses the user profile menu with its clear item hidden.
      if (view.getId() == R.id.sendMedia)
      {
         contextmenu.setHeaderTitle(getString(R.string.send_media));
         menuinflater.inflate(R.menu.user_profile_menu, contextmenu);

         MenuItem clear = contextmenu.findItem(R.id.clear);
         clear.setVisible(false);
      }
      Bundle bundle = null;
      // The root view and the call action view get the dialing menu, and their R.id.data tag
      // supplies the bundle later read in onMenuItemClick.
      if (view == rootView || view.getId() == R.id.action_call)
      {
         menuinflater.inflate(R.menu.dialing_service_menu, contextmenu);
         bundle = (Bundle) view.getTag(R.id.data);
      }

      // Each item gets this fragment as listener; the intent carrying the bundle is attached only
      // when a bundle was found, so media items carry none.
      final int size = contextmenu.size();
      for (int i = 0; i < size; i++)
      {
         if (bundle != null)
         {
            Intent intent = new Intent();
            intent.putExtra("menuItemView", bundle);
            contextmenu.getItem(i).setIntent(intent);
         }
         contextmenu.getItem(i).setOnMenuItemClickListener(this);
      }
   }


   /**
    * Binds the toolbar and the chat views.
    */
   public void initViews(View v)
   {
      // The chatwindowBundle is read without a null check, so callers must supply it whenever
      // arguments exist.
      Bundle data = getArguments();
      boolean callToolbarParent = false;
      if (data != null)
      {
         Bundle bundle = data.getBundle("chatwindowBundle");
         final int fragmentId = bundle.getInt("fragmentId", -1);
         // For fragment id 2009 the fragment stops contributing menu items itself and instead
         // fills the toolbar menu from main_menu and prepares it directly.
         callToolbarParent = (fragmentId == 2009);
      }
      // The toolbar belongs to the parent, which must be a ChatFragment.
      toolbar = ((ChatFragment) getParentFragment()).getToolbar();
      if(callToolbarParent){
         setHasOptionsMenu(false);
         toolbar.collapseActionView();
         if(toolbar.getMenu() != null){
            toolbar.getMenu().clear();
         }
         toolbar.inflateMenu(R.menu.main_menu);
         onPrepareOptionsMenu(toolbar.getMenu());
      }
      // Toolbar clicks are routed into onOptionsItemSelected, so fragment-menu and toolbar items
      // share one handler.
      toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
      {
         @Override
         public boolean onMenuItemClick(MenuItem item)
         {
            return ChatFragment2.this.onOptionsItemSelected(item);
         }
      });
      titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
      titleView.setOnClickListener(this);
      subtitleView = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
      subtitleView.setOnClickListener(this);
      subtitleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
      // The send button starts disabled; only the text watcher below enables it.
      sendButton = (TextView) v.findViewById(R.id.sendMessage);
      sendButton.setOnClickListener(this);
      //Set the button disabled initially .
     sendButton.setEnabled(false);
      composeView = v.findViewById(R.id.composeView);
      readOnlyView = v.findViewById(R.id.readOnlyView);
      readOnlyView.setOnClickListener(this);
      BrandingUtils.setViewBackgroundColor(getContext(),readOnlyView, R.color.IncomingChatBalloonBackground);

      helpIcon = v.findViewById(R.id.help);
      BrandingUtils.tintImage(helpIcon, R.color.PrimaryBackground);
      readOnlyMessageView = v.findViewById(R.id.readOnlyMessage);
      composeEditor = (EditText) v.findViewById(R.id.messageComposeEdtText);
      BrandingUtils.applyEditTextCursorColor(composeEditor, R.color.PrimaryContentText);
      // Multi-line text with capitalised sentences; the Enter key is taken over only when
      // enter-to-send is enabled further down.
      composeEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

      //Join Room will be in the visible state for group chats
      joinRoomParent = v.findViewById(R.id.joinRoomParent);
      joinRoomButton = (TextView) v.findViewById(R.id.joinRoomButton);
      joinRoomButton.setTextColor(BrandingUtils.getColor(getContext(), R.color.TertiaryBackground));
      joinRoomButton.setText(R.string.join_room);
      joinRoomButton.setOnClickListener(this);
      //Webex join room views
      webexJoinLayout = (RelativeLayout) v.findViewById(R.id.webexJoinRoomLayout);
      webexJoinButton = (Button) v.findViewById(R.id.webexJoinRoomButton);
      webexJoinButton.setTextColor(BrandingUtils.getColor(getContext(), R.color.PrimaryButtonReverse));
      webexJoinButton.setOnClickListener(this);
      webexMeetingView = (TextView) v.findViewById(R.id.webex_meeting);
      BrandingUtils.applyPrimaryButtonColor(getActivity(),webexJoinButton);
      //Sending stays enabled only when messaging is available
      if(sendEnabledFlag)
         sendEnabledFlag =  (AppUtils.isMessagingEnabled() && AppUtils.isSendingAllowed());
      // Recomputed after every edit: enabled only for non-empty text while sendEnabledFlag holds.
      // Whitespace-only text enables the button, but the send case of onClick ignores it.
      composeEditor.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

         }

         @Override
         public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
         }

         @Override
         public void afterTextChanged(Editable editable) {
            if(!(TextUtils.isEmpty(editable.toString()))&& sendEnabledFlag){
               sendButton.setEnabled(true);
            }else{
               sendButton.setEnabled(false);
            }
         }
      });

      // Taps on the list background reach onClick and clear the adapter's selection.
      View rootLayout = v.findViewById(R.id.list_content_view);
      rootLayout.setOnClickListener(this);
      // The media and voice buttons of the compose area report to onClick.
      v.findViewById(R.id.sendMediaLayout).setOnClickListener(this);
      v.findViewById(R.id.voiceCommandMsg).setOnClickListener(this);

      chatList = (RecyclerView) v.findViewById(R.id.chat_listView);
      chatList.setBackgroundColor(BrandingUtils.getColor(getContext(), R.color.ChatBackground));

      // Looked up on rootView rather than the passed view; both are the same view when getView()
      // is passed in.
      broadcastIcon = (ImageView) rootView.findViewById(R.id.broadcast);
      chatItems = new ArrayList<>();
      // The adapter is given the search query and this fragment, so its item views can report
      // clicks back to onClick.
      chatAdapter = new ChatAdapter(getActivity(), chatItems, queryString, this);
      layoutManager = new WrapContentLinearLayoutManager(getHostContext());
      // Not stacked from end; scrollToMessage moves to the last item instead.
      layoutManager.setStackFromEnd(false);
      chatList.addItemDecoration(new RecyclerView.ItemDecoration()
      {
         @Override
         public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
               @NonNull RecyclerView parent,
               @NonNull RecyclerView.State state)
         {
            // Only the last item gets a 60-pixel bottom offset, keeping it clear of the compose
            // bar.
            if (parent.getChildAdapterPosition(view) == Objects.requireNonNull(parent.getAdapter()).getItemCount() - 1)
            {
               outRect.bottom = 60;
            }
         }
      });
      chatList.setLayoutManager(layoutManager);
      chatList.setItemAnimator(new DefaultItemAnimator());
      chatList.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.chat_list_divider));
      chatList.setAdapter(chatAdapter);
      RecyclerView.ItemAnimator itemAnimator = chatList.getItemAnimator();
      // Change animations are turned off and durations set to zero, so full reloads via
      // notifyDataSetChanged redraw in place rather than animating every row.
      if (itemAnimator instanceof SimpleItemAnimator) {
         ((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false);
         itemAnimator.setChangeDuration(0);
         itemAnimator.setMoveDuration(0);

      }

      replyToView = v.findViewById(R.id.replyTo);
      replyToView.setTextColor(BrandingUtils.getColor(getContext(), R.color.PrimaryButton));

      onChatViewReady();

      // Update the Title both for paging and otherwise:
      updateTitle(currentMessage);
      // Broadcast icon tint is set before the chat type decides whether the icon is visible.
      BrandingUtils.tintImage(broadcastIcon, R.color.DimmedText);
      if (!TextUtils.isEmpty(chatType))
      {
         AppLog.info(TAG, "Chat Type " + chatType);
         // SMS threads show the raw conversation id as title and a fixed SMS subtitle, overriding
         // what updateTitle just set.
         if("SMS".equalsIgnoreCase(chatType) ) {
            if(mediaIcon != null)
               mediaIcon.setVisibility(View.GONE);
            composeEditor.setHint(R.string.new_sms_message_hint);
            titleView.setText(conversationId);
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(getString(R.string.sms_message));
         } else if (chatType.equalsIgnoreCase("chat") || chatType.equalsIgnoreCase("groupalias") ) {
            // One-to-one chats and group aliases get the compose bar with no read-only bar or
            // broadcast icon.
            readOnlyView.setVisibility(View.GONE);
            composeView.setVisibility(View.VISIBLE);
            composeEditor.setHint(getString(R.string.chat_hint));
            broadcastIcon.setVisibility(View.GONE);
         }  else if (chatType.equalsIgnoreCase("groupbroadcast") && !getResources().getBoolean(R.bool.disableBroadcast) ) {
            // The sender of a broadcast can keep writing to it, with the read-only bar also
            // visible.
            if (AppUtils.isOwnMessage(currentMessage)) {
               readOnlyView.setVisibility(View.VISIBLE);
               composeView.setVisibility(View.VISIBLE);
               composeEditor.setHint(getString(R.string.broadcast_hint));
               broadcastIcon.setVisibility(View.VISIBLE);
            } else {
               // Recipients get a one-way read-only bar with no help dialog and, when a sender is
               // known, a reply link that opens a private chat with that sender.
               composeView.setVisibility(View.GONE);
               readOnlyView.setVisibility(View.VISIBLE);
               readOnlyView.setOnClickListener(null);
               readOnlyMessageView.setText(getString(R.string.one_way));
               readOnlyMessageView.setTextColor(BrandingUtils.getColor(readOnlyMessageView.getContext(), R.color.DimmedText));
               helpIcon.setVisibility(View.GONE);
               if (currentMessage != null && !TextUtils.isEmpty(currentMessage.getFrom())) {
                  replyToView.setText(String.format(getString(R.string.reply_to),
                        (!TextUtils.isEmpty(displayName)) ? displayName : currentMessage.getFrom()));
                  replyToView.setVisibility(View.VISIBLE);
                  replyToView.setOnClickListener(this);
               }
            }
         } else if (chatType.equalsIgnoreCase("groupalert") && !getResources().getBoolean(R.bool.disableBroadcast) ) {
            // Alerts behave like broadcasts for the sender, but recipients get no reply link.
            if (AppUtils.isOwnMessage(currentMessage)) {
                  readOnlyView.setVisibility(View.GONE);
                  composeView.setVisibility(View.VISIBLE);
                  composeEditor.setHint(getString(R.string.broadcast_hint));
                  broadcastIcon.setVisibility(View.VISIBLE);
            } else {
               composeView.setVisibility(View.GONE);
               readOnlyView.setVisibility(View.VISIBLE);
               readOnlyMessageView.setText(R.string.one_way);
               readOnlyView.setOnClickListener(null);
               readOnlyMessageView.setTextColor(BrandingUtils.getColor(readOnlyMessageView.getContext(), R.color.DimmedText));
               helpIcon.setVisibility(View.GONE);
            }
         } else if (chatType.equalsIgnoreCase("groupchat")) {
            // Room chats choose between compose, join and web-meeting views by room model and room
            // state.
            updateGroupChatState();
         } else {
            // Any other type is read-only. Broadcasts and alerts also land here when the
            // disableBroadcast resource is true, and for them the help icon and click-through are
            // left off.
            composeView.setVisibility(View.GONE);
            readOnlyView.setVisibility(View.VISIBLE);
            readOnlyView.setOnClickListener("groupbroadcast".equalsIgnoreCase(chatType) || "groupalert".equalsIgnoreCase(chatType)? null: this);
            readOnlyMessageView.setText(getString(R.string.read_only));
            readOnlyMessageView.setTextColor(BrandingUtils.getColor(readOnlyMessageView.getContext(), R.color.DimmedText));
            helpIcon.setVisibility("groupbroadcast".equalsIgnoreCase(chatType) || "groupalert".equalsIgnoreCase(chatType) ? View.GONE:View.VISIBLE);
         }
      }
      // With enter-to-send on, Enter clicks the send button only while it is enabled; otherwise
      // the key goes on to the editor as usual.
      if (AppUtils.isEnterKeySendEnabled())
      {
         composeEditor.setOnKeyListener(new View.OnKeyListener()
         {
               @Override
               public boolean onKey(View v, int keyCode, KeyEvent keyEvent)
               {
                  if (sendButton.isEnabled() && keyCode == KeyEvent.KEYCODE_ENTER)
                  {
                     sendButton.performClick();
                     return true;
                  }
                  return false;
               }
         });
         // The editor action listener is built by AppUtils for this editor and is set only in this
         // mode.
         composeEditor.setOnEditorActionListener(AppUtils.createEditorActionListener(composeEditor));
      }
   }

/**
 * Pending runnables, including the delayed view binding and observer reloads, are removed so none
 * touches views after they are gone.
 */
@Override
public void onDestroyView() {
    if(handler != null){
       handler.removeCallbacksAndMessages(null);
    }
   hideKeyboard();
    super.onDestroyView();
}

    /**
     * Hides the soft keyboard via the compose editor's window token; any failure, such as an
     * unbound editor, is logged rather than thrown.
     */
    private void hideKeyboard(){
        try {
            ((InputMethodManager) getHostContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(composeEditor.getApplicationWindowToken(), 0);
        } catch (Exception e){
            AppLog.error(TAG, e.getMessage(), e);
        }
}

   
   /**
    * Only phones can report the details panel as shown; on tablets the result is false, so
    * presence subtitles stay visible there.
    */
   public boolean isSecondaryPanelShown()
   {
      boolean inMultiPaneMode = getResources().getBoolean(R.bool.isTablet);
      boolean isDetailsShown = false;

      if (!inMultiPaneMode && getActivity() != null && !getActivity().isFinishing())
      {
         FragmentManager fgmMgr = getActivity().getSupportFragmentManager();
         Fragment detailsFragment = fgmMgr.findFragmentByTag(DetailsFragment.TAG);
         isDetailsShown = detailsFragment != null && detailsFragment.isAdded();
      }
      return isDetailsShown;
   }
   
   /**
    * Dispatches clicks from the compose area, toolbar, list rows, the call action view and the
    * join controls by view id.
    */
   @Override
   public void onClick(View view)
   {
      int id = view.getId();

      switch (id)
      {
         case R.id.action_call:
            // In room chats the call button dials the room, or shows the dialing menu when the
            // contact has dial options; in other chats it calls the contact directly with type 1.
            if(chatType.equalsIgnoreCase("groupchat")){
               if ( CallManager.getInstance().hasDialOptions(contactInfo))

               {
                  Bundle bData = new Bundle();
                  bData.putBoolean("dialRoom", true);
                  AppUtils.showDialingMenu(this, view, bData);
               }
               else
               {
                  CallManager.getInstance().dialRoom(getActivity(), contactInfo, 1);
               }
            }else {
               CallManager.getInstance().callContact(getActivity(), contactInfo, 1);
            }
            break;
         case R.id.voiceCommandMsg:
            AppLog.debug(TAG, "Onclick of Voice Icon");
            // Start speech recognition for the message text
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                  getString(R.string.speak_now));
            // Up to five recognition results are requested with free-form US English;
            // onActivityResult keeps the first.
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                  RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
            startActivityForResult(intent,
                  1234);
            break;
         // Taps on the list background, time gaps or message bubbles clear any selection in the
         // adapter.
         case R.id.list_content_view:
         case R.id.timeGap:
         case R.id.incoming_root:
         case R.id.baloonRootItem:
         case R.id.roomInfoView:
            if (chatAdapter != null)
            {
               chatAdapter.clearSelection();
            }
            break;
         case R.id.chatProfile:
            // should go to profile detail
            openProfileFromMessage((MessageBean) view.getTag());
            break;
         case R.id.sendMessage:
            // Text made only of whitespace is not sent, but text with content is sent untrimmed.
            final String composedText = composeEditor.getText().toString();
            //If the Message is of length greater than Zero , then allow the user to send the message
            if (composedText.trim().length() > 0)
            {
               // A null resend id makes sendComposedMessage create a new message id.
               sendComposedMessage(composedText, null);
            } else
            {
               AppLog.debug(TAG,"Empty chat messages are ignored.");
            }
            break;
         case R.id.toolbar_title:
            // Launch profile view
            openContactProfile( currentMessage.isSender()?currentMessage.getTo():currentMessage.getFrom());
            break;
         case R.id.toolbar_subtitle:
           AppLog.debug(TAG,"Onclick of toolbar Subtitle to show Participants");
           // The subtitle shows the participant summary for groups, so tapping it opens the
           // participants.
           openParticipantsView();
           break;
         case R.id.replyTo:
            // Opens a one-to-one chat with the broadcast's sender.
            sendReplyToSender();
            break;
         case R.id.sendMedia:
            AppLog.debug(TAG,"Onclick of Camera Icon");
            AppUtils.showMediaMenu(this, view);
            break;
         case R.id.sendMediaLayout:
            // The layout forwards to the menu anchored on its inner send-media icon.
            AppUtils.showMediaMenu(this, view.findViewById(R.id.sendMedia));
            break;
         case R.id.msgSendErrorImg:
            // The error icon's tag holds the failed MessageBean.
            showSendErrorDialog(view);
            break;
         case R.id.readOnlyView:
            ((DialogHostActivity) getActivity()).showInfoDialog(
                  getString(R.string.read_only_chat),
                  getString(R.string.read_only_message)
            );
            break;
         case R.id.joinRoomButton:
            AppLog.debug(TAG,"Onclick of Join Room");
            String groupLn;
            if(currentMessage.isSender()){
               groupLn = currentMessage.getTo();
            }else {
               groupLn = currentMessage.getFrom();
            }
            // In the MyRoom model the room is joined in-app using conversationId as room id, and
            // the label reads joining until the room state changes.
            if(ConnectionManager.getInstance().getRoomModel(groupLn) == ConnectionManager.ROOM_MODEL_MY_ROOM){//MyRoom Model
               joinRoomButton.setVisibility(View.VISIBLE);
               joinRoomButton.setText(R.string.joining_room);
               //Pass the groupln to join the Room
               Observable stream = RoomManager.getInstance().joinRoom(getActivity(), groupLn, conversationId, null);
               AppUtils.showProgress(getActivity(), "");
               stream.subscribe(result -> AppUtils.hideProgress(), error -> onJoinRoomFailed(error));
               // Returns here so the web-meeting URL path below runs only for other room models.
               return;
            }
            // Other models fall back to opening the web-meeting URL, or show a toast when it is
            // empty.
            String joinUrl = ConnectionManager.getInstance().getWebexUrl(null,groupLn);
            if(!TextUtils.isEmpty(joinUrl)){
               AppUtils.openUrl(joinUrl);
            }else{
               AppLog.debug(TAG,"Webex url is empty");
               AppUtils.showToast(getActivity(),getString(R.string.room_info_not_available),Toast.LENGTH_LONG);
            }
            break;
         case R.id.webexJoinRoomButton:
            AppLog.debug(TAG,"Onclick of Webex Metting Room");
            String webexInviteGroupLn;
            if(currentMessage.isSender()){
               webexInviteGroupLn = currentMessage.getTo();
            }else {
               webexInviteGroupLn = currentMessage.getFrom();
            }
           // The web-meeting button always opens the room's URL, or shows a toast when none is
           // known.
           String webexInviteUrl = ConnectionManager.getInstance().getWebexUrl(null,webexInviteGroupLn);
            if(!TextUtils.isEmpty(webexInviteUrl)){
               AppUtils.openUrl(webexInviteUrl);
            }else{
               AppLog.debug(TAG,"Webex url is empty");
               AppUtils.showToast(getActivity(),getString(R.string.room_info_not_available),Toast.LENGTH_LONG);
            }
            break;
      }

   }

   /**
    * The error dialog offers a retry, which resends the failed message's body under its original
    * message id rather than a new UUID.
    */
   private void showSendErrorDialog(View view)
   {

      // Then show a dialog to the user to select an option for resending the message
      // in case of error.
      final MessageBean bean = (MessageBean) view.getTag();
      AppUtils.showConfirmDialog(getActivity(),getActivity().getString(R.string.error), getActivity().getString(R.string.unable_to_deliver_message),
            getActivity()
            .getString(R.string.try_again),
            getActivity().getString(R.string.cancel),
            new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(DialogInterface dialog, int which)
               {
                  if (bean != null)
                  {
                     // A view with no MessageBean tag leaves nothing to resend.
                     sendComposedMessage(bean.getBody(), bean.getMsgId());
                  }
               }
            });
   }

   /**
    * The participants dialog is opened for conversationId, which for groupchat holds the room id.
    */
   private void showParticipants()
   {
      AppLog.debug(TAG, "Launching Participants Fragment");
      ParticipantsFragment participantsFragment = new ParticipantsFragment();
      Bundle data = new Bundle();
      data.putString("roomId", conversationId);
      participantsFragment.setArguments(data);
      // Any progress indicator still showing is hidden when the dialog closes.
      participantsFragment.setOnDismissListener(new DialogInterface.OnDismissListener()
      {
         @Override
         public void onDismiss(DialogInterface dialogInterface)
         {
            AppUtils.hideProgress();
         }
      });
      // Without a DialogHostActivity host the dialog is not shown.
      DialogHostActivity hostActivity = getHostActivity();
      if (hostActivity != null)
      {
         hostActivity.getDialogLauncher().show(participantsFragment, getChildFragmentManager(), ParticipantsFragment.TAG);
      }
   }

   private void openParticipantsView(){
      // These three types keep their members locally in participants; other types ask the room for
      // its participants.
      if (chatType.equalsIgnoreCase("groupalias") || chatType.equalsIgnoreCase("groupbroadcast") || chatType.equalsIgnoreCase("groupalert")){
         if(getResources().getBoolean(R.bool.isTablet)) {
            Bundle data = new Bundle();
            data.putInt("fragmentId", 2001);
            data.putSerializable("participantList", participants);
            ((HomeScreenActivity) getActivity()).showCommonDialog(data);

         }else {
            ((HomeScreenActivity) getActivity()).showGroupMembers(participants, null);
         }
      }else {
         showParticipants();
      }
   }

   /**
    * The profile opens in a later pass on the main looper, so a menu or click handler can finish
    * first.
    */
   private void openContactProfile(String sender){
      if(getContext() == null){
         return;
      }
      Handler handler = new Handler(getContext().getMainLooper());
      handler.post(() -> openContactDetails(sender));
   }

   private void openContactDetails(final String sender){
      // Empty ids are ignored; the message type is passed along so the profile knows the chat
      // kind.
      if(!TextUtils.isEmpty(sender) && getActivity()!=null) {
         Bundle data = new Bundle();
         data.putString("contactId", sender);
         data.putString("msgType", currentMessage.getType());

         ((HomeScreenActivity) getActivity()).openContactFromBundle(data);
      }
   }

   /**
    * Opens the profile of whoever wrote a given message row, not the conversation partner.
    */
   private void openProfileFromMessage(MessageBean msg)
   {
      String msgType = msg.getType();
      String sender = null;
      // In room chats the participant field names the writer; when it is empty the message came
      // from the room address itself.
      if( msgType.equalsIgnoreCase("groupchat") || msgType.equalsIgnoreCase("groupchatad") ) {
         if (TextUtils.isEmpty(msg.getParticipant()))
         {
            sender = msg.getFrom();
         }
         else
         {
            sender = msg.getParticipant();

         }
      }else{
         sender = msg.getFrom();
      }
      if(!TextUtils.isEmpty(sender)){
         Bundle data = new Bundle();
         data.putString("msgType", currentMessage.getType());
         data.putString("contactId", sender);
         if (msgType.equalsIgnoreCase("groupchat") || msgType.equalsIgnoreCase("groupchatad")) {
            // A participant built from the nickname reports whether it is a guest; guests get a
            // display name from the message's guest first and last names.
            MUCParticipant mucParticipant = new MUCParticipant();
            mucParticipant.setNickname(msg.getParticipant());
            if (mucParticipant.isGuest()) {
               data.putString("guestDisplayName", AppUtils.getFullName(msg.getGuestFirst(), msg.getGuestLast()));
            }
         }
         ((HomeScreenActivity) getHostActivity()).openContactFromBundle(data);
      }
   }

   /**
    * Rebuilds item visibility and titles for the current chat type and room state each time the
    * menu is prepared.
    */
   @Override
   public void onPrepareOptionsMenu(Menu menu)
   {
      String from;
      // The id is picked by the message's own type here, not by chatType, and is the one room
      // models and invitations are checked against.
      if("groupchat".equalsIgnoreCase(currentMessage.getType())){
         if(currentMessage.isSender()) {
            from = currentMessage.getTo();
         } else {
            from = currentMessage.getFrom();
         }
      } else {
         from = currentMessage.getContactId();
      }
     int modelValue = ConnectionManager.getInstance().getRoomModel(from);
      MenuItem item = menu.findItem(R.id.action_call);
      // Menus without a call item are left as they are, and super is not called.
      if(item == null)
         return;
      MenuItemCompat.setContentDescription(item, getString(R.string.call));

      // Room chats get the room call icon and description.
      if (!TextUtils.isEmpty(chatType) && chatType.equalsIgnoreCase("groupchat")) {
         item.setIcon(R.drawable.action_top_nav_call_room_icon);
         MenuItemCompat.setContentDescription(item, getString(R.string.call_room));


      }

      super.onPrepareOptionsMenu(menu);

      MenuItem deleteMenu = menu.findItem(R.id.delete_chat);
      // The delete title is tinted with the branding red across its whole length.
      SpannableString spanString = new SpannableString(getString(R.string.delete));
      int red = BrandingUtils.getColor(getContext(), R.color.SymbolicRed);
      spanString.setSpan(new ForegroundColorSpan(red), 0, spanString.length(), 0);
    deleteMenu.setTitle(spanString);

      deleteMenu.setVisible(true);
      MenuItem participantsMenuItem = menu.findItem(R.id.action_view_participants);
      MenuItemCompat.setContentDescription(participantsMenuItem, getString(R.string.view_participants));
      MenuItem menuProfile = menu.findItem(R.id.action_profile);

      // The plain profile item starts hidden; type branches below show view_profile instead.
      menuProfile.setVisible(false);
      MenuItemCompat.setContentDescription(menuProfile, getString(R.string.profile));


           String fromId = SessionManager.getInstance().getUserJid();//To hide the call option for the group chat adhoc with self
           if (!TextUtils.isEmpty(chatType))
           {

              // Ad-hoc group chats started by someone else show the call item when callable and,
              // depending on the room-model setting, the MyRoom model or a room for the contact.
              if (chatType.equalsIgnoreCase("groupchatad")
                    && (currentMessage.getFrom() == null
                       || !currentMessage.getFrom().equalsIgnoreCase(fromId))){

                    // With room models enabled only MyRoom rooms count; without them, having any
                    // room is enough.
                    if (AppUtils.isRoomModelEnabled())
                       item.setVisible(ConnectionManager.getInstance().isCallable(contactInfo)
                              && modelValue == ConnectionManager.ROOM_MODEL_MY_ROOM);
                    else
                    item.setVisible(ConnectionManager.getInstance().isCallable(contactInfo)
                          && ConnectionManager.getInstance().hasRoom(contactInfo));

              }else if (chatType.equalsIgnoreCase("chat")) {
                 // The mark item reads Join Room for joinable rooms and Call Room otherwise, and
                 // is shown under the same room rule as the ad-hoc branch.
                 MenuItem markMenu = menu.findItem(R.id.action_mark);
                 markMenu.setTitle(AppUtils.isJoinableRoom(from)?getString(R.string.join_room):getString(R.string.call_room));
                 if ((AppUtils.isRoomModelEnabled() && modelValue == ConnectionManager.ROOM_MODEL_MY_ROOM) || !AppUtils.isRoomModelEnabled() && ConnectionManager.getInstance().hasRoom(contactInfo)) {
                    markMenu.setVisible(true);
                 }else {
                    markMenu.setVisible(false);
                 }
                 // Video call is offered only when video calling is enabled.
                 if (CallManager.getInstance().isVideoCallEnabled())
                 {
                    MenuItem videoCallMenuItem = menu.findItem(R.id.action_video_call);
                    videoCallMenuItem.setVisible(true);
                 }
                 else
                 {
                    MenuItem videoCallMenuItem = menu.findItem(R.id.action_video_call);
                    videoCallMenuItem.setVisible(false);
                 }
                 MenuItem profileItem = menu.findItem(R.id.view_profile);
                 profileItem.setVisible(true);

                 menu.findItem(R.id.get_new_msg).setVisible(false);
                 menu.findItem(R.id.cancel).setVisible(false);
                 item.setVisible(true);

                 // Shared content needs hub support on both the app and the account, the first
                 // parent tab selected, and the HUB_ENABLED preference, which defaults to true.
                 if (AppUtils.isHubEnabled() && AccountSettings.getInstance().isHubEnabled() && 0 == ((ChatFragment)getParentFragment()).getSelectedTab() && PreferenceUtils.getBoolean("HUB_ENABLED", true)) {
                    menu.findItem(R.id.shared_content).setVisible(true);
                 }
                 // The join item shows Join Room for web meetings, Join or Leave by room activity
                 // for MyRoom, and is hidden for any other model.
                 MenuItem joinRoomMenuItem = menu.findItem(R.id.action_new_broadcast);
                 joinRoomMenuItem.setVisible(true);
                 if(modelValue == ConnectionManager.ROOM_MODEL_WEB_MEETING){
                     joinRoomMenuItem.setTitle(getString(R.string.join_room));//Show Join option for WebexMeetingRoom
                 }else if(modelValue == ConnectionManager.ROOM_MODEL_MY_ROOM){
                    AppLog.debug(TAG,"MyRoom is enabled showing Join Room option");
                    String contactLn;
                    if(currentMessage.isSender()){
                       contactLn = currentMessage.getTo();
                    }else {
                       contactLn = currentMessage.getFrom();
                    }
                    String roomIdFromContactLn = ConnectionManager.getInstance().getRoomId(null , contactLn);
                    if(RoomManager.getInstance().isRoomActive(roomIdFromContactLn)){//If the room is active, then show Leave Room
                       AppLog.debug(TAG,"Room is Active setting menu item name to - Leave Room");
                       joinRoomMenuItem.setTitle(getString(R.string.menu_leave_room));
                    }else {
                       AppLog.debug(TAG,"Room is not Active setting menu item name to - Join Room");
                       joinRoomMenuItem.setTitle(getString(R.string.join_room));
                    }
                }else {
                    AppLog.debug(TAG,"MyRoom is disabled hiding Join Room option");
                   joinRoomMenuItem.setVisible(false);
                }


            } else if (chatType.equalsIgnoreCase("groupbroadcast") || chatType.equalsIgnoreCase("groupalert")) {
                 // Senders of targeted broadcasts or alerts can view participants; company-wide
                 // ones hide them.
                 if (!AppUtils.isCompanyWide(conversationId) && AppUtils.isOwnMessage(currentMessage))
                 {
                    participantsMenuItem.setVisible(true);
                 }
                 // Recipients can open the sender's profile.
                 if (!AppUtils.isOwnMessage(currentMessage))
                 {
                    MenuItem profileItem = menu.findItem(R.id.view_profile);
                    profileItem.setVisible(true);

                 }
                 // Broadcasts and alerts never show the call item.
                 item.setVisible(false);
              }
              else if(chatType.equalsIgnoreCase("groupchat")){
                 // Room chats show the call item only when callable and in the MyRoom model.
                 item.setVisible(ConnectionManager.getInstance().isCallable(contactInfo)
                       && modelValue == ConnectionManager.ROOM_MODEL_MY_ROOM);

              } else {
                 item.setVisible(true);
              }

              if (chatType.equalsIgnoreCase("groupalias"))
              {
                 // Group aliases show participants and override the call visibility set just
                 // above, hiding it.
                 participantsMenuItem.setVisible(true);
                 item.setVisible(false);
              } else if (chatType.equalsIgnoreCase("groupchat")) {
                 menu.findItem(R.id.get_new_msg).setVisible(false);
                 // When the room belongs to the user, only the guest invite item is considered;
                 // otherwise per-person call and chat items are shown for the owner.
                 if (!TextUtils.isEmpty(from) && from.equalsIgnoreCase(SessionManager.getInstance().getUserJid())) {
                    String guestURL = RoomManager.getInstance().getGuestJoinLink();
                    final MenuItem inviteMenuItem = menu.findItem(R.id.action_copy_guest_join_link);
                    final ConfigDetailsBean configDetailsBean = AppUtils.getConfigDetails();
                    // The guest link item needs room support, guest clients enabled in config, a
                    // non-empty guest URL and the MyRoom model.
                    if (ConnectionManager.getInstance().isRoomsSupported() && (configDetailsBean.isGuestClientEnabled() && !TextUtils.isEmpty(guestURL)&& modelValue == ConnectionManager.ROOM_MODEL_MY_ROOM)) {
                       AppLog.debug(TAG,"Rooms support is enabled");
                       inviteMenuItem.setVisible(true);
                    } else {
                       inviteMenuItem.setVisible(false);
                    }
                 } else {
                    // The owner is looked up locally and then in the directory, and named in the
                    // titles only when both first and last name exist.
                    Contact c = null;
                    if (from != null) {
                       c = ContactManager.getInstance().getContact(from);
                       if (c == null) {
                          c = ContactManager.getInstance().getDirectoryContact(from);
                       }
                    }


                    MenuItem profileItem = menu.findItem(R.id.view_profile);
                    profileItem.setVisible(true);

                    MenuItem menuCallItem = menu.findItem(R.id.menu_call);
                    // Example: an owner Ann Lee gives titles such as the call string followed by
                    // Ann Lee; a missing last name gives the bare string.
                    if (c != null && !TextUtils.isEmpty(c.getFirstName()) && !TextUtils.isEmpty(c.getLastName())) {
                       menuCallItem.setTitle(getString(R.string.menu_call) + " " + c.getFirstName() + " " + c.getLastName());
                    } else {
                       menuCallItem.setTitle(getString(R.string.menu_call));
                    }
                    menuCallItem.setVisible(true);
                    //Chat with person
                    MenuItem menuChatItem = menu.findItem(R.id.menu_chat);
                    if (c != null && !TextUtils.isEmpty(c.getFirstName()) && !TextUtils.isEmpty(c.getLastName())) {
                       menuChatItem.setTitle(getString(R.string.chat) + " " + c.getFirstName() + " " + c.getLastName());
                    } else {
                       menuChatItem.setTitle(getString(R.string.chat));
                    }
                    menuChatItem.setVisible(true);
                 }
                 // Inside an active MyRoom room, participants and leave are offered and delete is
                 // hidden.
                 if (RoomManager.getInstance().isRoomActive(conversationId) && modelValue == ConnectionManager.ROOM_MODEL_MY_ROOM) {//If the room is active, then show Leave Room
                    participantsMenuItem.setVisible(true);
                    MenuItem leaveRoomMenuItem = menu.findItem(R.id.action_leave_room);
                    leaveRoomMenuItem.setVisible(true);
                    deleteMenu.setVisible(false);
                 }
              }
              if (chatType.equalsIgnoreCase("SMS")){
                 // SMS threads get their own profile action.
                 MenuItem smsActionMenuItem = menu.findItem(R.id.menu_sms_action_profile);
                 smsActionMenuItem.setVisible(true);

              }
              // A visible call item with an icon is given a custom ImageView as its action view,
              // so it can take a long press.
              if (item.isVisible() && item.getIcon() != null)
              {
                 ImageView actionImageView = new ImageView(getActivity());
                 // The view takes the item's id, so a tap reaches the action_call case of onClick.
                 actionImageView.setId(item.getItemId());
                 actionImageView.setImageDrawable(item.getIcon());
                 actionImageView.setContentDescription(getString(R.string.call));
                 if (!TextUtils.isEmpty(chatType) && chatType.equalsIgnoreCase("groupchat")) {
                    actionImageView.setContentDescription(getString(R.string.call_room));
                 }

                 item.setActionView(actionImageView);
                 item.getActionView().setOnLongClickListener(new View.OnLongClickListener()
                 {
                    @Override
                    public boolean onLongClick(View view)
                    {
                       // A long press calls the contact with type 4097 outside room chats; in room
                       // chats it dials the room with that type only when room models are
                       // disabled.
                       if(!(chatType.equalsIgnoreCase("groupchat"))){
                          CallManager.getInstance().callContact(getActivity(),
                                contactInfo, 4097);
                       }else {
                          if(!AppUtils.isRoomModelEnabled()) {
                             CallManager.getInstance().dialRoom(getActivity(), contactInfo, 4097);
                          }
                       }
                       return true;
                    }
                 });
                 item.getActionView().setOnClickListener(this);
              }
           }

   }


   /**
    * Builds a new message, or a resend with the failed message's id, addresses it to
    * conversationId under this window, and hands it to the session manager.
    */
   private void sendComposedMessage(String composedText, String resendMsgId)
   {
      // Send the message.
      MessageBean msgbean = new MessageBean();
      msgbean.setTo(conversationId);
      msgbean.setType(chatType);
      msgbean.setLang(AppUtils.getLanguageCode());
      msgbean.setBody(composedText);
      // Reusing the failed id on resend lets the message replace its failed entry instead of
      // showing up twice.
      if (resendMsgId != null)
      {
         msgbean.setMsgId(resendMsgId);
      }
      else
      {
         String uuid = UUID.randomUUID().toString();
         msgbean.setMsgId(uuid);
      }
      msgbean.setWindowId(windowId);
      // Group members become addressees; a JID already in the list, as judged by contains, is
      // added once.
      if (groupMembers != null)
      {
         ArrayList<JID> addressees = new ArrayList<>();
         for (GroupMember gmember : groupMembers)
         {
            JID addressee = new JID(gmember.getJid());
            if (!addressees.contains(addressee))
            {
               addressees.add(addressee);
            }
         }
         msgbean.setMembers(addressees);
      }
      msgbean.setDomain(domain);
      String fromId = SessionManager.getInstance().getUserJid();
      msgbean.setFrom(fromId);
      // The contact id is the conversation id, the same key loadConversation derives the partner
      // from on reload.
      msgbean.setContactId(conversationId);
      msgbean.setCreatedTs(System.currentTimeMillis());
      SendMessageRequest request = new SendMessageRequest();
      request.setMessage(msgbean);
      // Analytics are recorded before the send request is issued.
      trackMessageSent(msgbean);
      SessionManager.getInstance().sendMessage(request);
      // The editor is cleared even on a resend, which sends text from the failed message rather
      // than the editor.
      composeEditor.setText("");
   }

   /**
    * Reports a sent message to analytics.
    */
   private void trackMessageSent(MessageBean msg) {
      String messageType = msg.getType();
      // Messages without members report Integer.MIN_VALUE as their JID count.
      int jidCount = (msg.getMembers() != null) ? msg.getMembers().size() : Integer.MIN_VALUE;
      Analytics.getInstance().trackMessageSent(messageType, jidCount);
   }

   /**
    * Opens a new one-to-one chat with the given user.
    */
   private void startChatWith(String impId)
   {
      // A chat message with an empty body from the user to the given id is stored, and the home
      // screen opens the conversation for it.
      MessageBean msg = new MessageBean();
      msg.setBody("");
      msg.setFrom(SessionManager.getInstance().getUserJid());
      msg.setTo(impId);
      msg.setType("chat");
      msg.setLang(AppUtils.getLanguageCode());
      msg.setCreatedTs(System.currentTimeMillis());
      msg.setIsSender(true);
      if (ChatManager.getInstance() != null){
         ChatManager.getInstance().saveMessage(msg);
      }
      ((HomeScreenActivity) getActivity()).openConversation(msg);

   }

   /**
    * Presence shown in the subtitle is refreshed whenever connectivity changes.
    */
   @Override
   public void onConnectionChanged(boolean isConnected)
   {
      refreshPresence();
   }

   private void refreshPresence()
   {
      // Only one-to-one chats show presence; without presence support the subtitle is hidden.
      if (getActivity() != null && !TextUtils.isEmpty(chatType) && "chat".equalsIgnoreCase(chatType))
      {
         if (CapabilityManager.getInstance().isPresenceSupported(getActivity()))
         {
            updatePresence(presence);
         }
         else
         {
            subtitleView.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Shows a presence of the given type in the subtitle.
    */
   private void setPresenceStatus(PresenceBean.PresenceType status)
   {
      // Shows the given status in the subtitle and stores it as the current presence; the subtitle
      // is hidden while the phone details panel is open.
      if (CapabilityManager.getInstance().isPresenceSupported(getActivity()))
      {
         subtitleView.setVisibility((!isSecondaryPanelShown())?View.VISIBLE:View.GONE);
         // A new PresenceBean is built from the value PresenceManager2 gives for the status type.
         presence = new PresenceBean(PresenceManager2.getPresenceValue(status));
         PresenceManager2.getInstance().showPresence(subtitleView, presence, false);
      }
      else
      {
         subtitleView.setVisibility(View.GONE);
      }
   }

   private void setJoinRoomVisibility(int visibility){
      // Shows or hides the whole join area, which contains both the join button and the
      // web-meeting layout.
      joinRoomParent.setVisibility(visibility);
   }

   private ConversationViewModel chatViewModel;
   private ContactViewModel contactViewModel;

   /**
    * Receives the item lists from the view model observed in loadConversation's delayed binding.
    */
   private final Observer<List<ChatItem>> chatItemsObserver = new Observer<List<ChatItem>>()
   {
      @Override
      public void onChanged(@Nullable List<ChatItem> listItems)
      {
         onChatItemsChanged(listItems);
      }
   };

   private final Observer<MessageBean> messageObserver = new Observer<MessageBean>()
   {
      @Override
      public void onChanged(@Nullable MessageBean messageBean)
      {
         if (messageBean != null)
         {
            currentMessage = messageBean;
            loadConversation();
         }
      }
   };

   /**
    * Replaces the adapter's items with the new list, scrolls, and marks the window read when
    * allowed.
    */
   public void onChatItemsChanged(List<ChatItem> listItems){
      if (chatAdapter != null)
      {
         // The adapter is cleared first; an empty or null list leaves it cleared with no
         // notification.
         chatAdapter.clearItems();
         if (listItems != null && listItems.size() > 0)
         {
            // The subclass hook runs after clearing and before the new items are added.
            onChatItemsPrepared();

            chatAdapter.addItems(listItems);
            chatAdapter.notifyDataSetChanged();
            // Scrolling is posted so it runs after the list has laid out the new items.
            chatList.post(new Runnable()
            {
                  @Override
                  public void run()
                  {
                     scrollToMessage(listItems);
                  }
            });

            // Looks up the call dialog fragment by its tag to tell whether a call screen covers
            // the chat.
            DialogFragment callDialogFragment = (CallDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("calldialogfragment");
            // Messages are marked read unless the call screen's dialog is showing over the chat,
            // and only when there are unread messages.
            if (getActivity() != null && !getActivity().isFinishing() &&
                  (callDialogFragment == null || callDialogFragment.getDialog() == null || !callDialogFragment.getDialog().isShowing())){

               // Unread messages are marked displayed both in ChatManager and in the list
               // fragment's count, and only when the window has unread messages.
               if(currentMessage!=null && ChatManager.getInstance().getUnreadCount(currentMessage.getWindowId()) > 0) {
                  chatManager.markAsRead(currentMessage.getWindowId(), ChatManager.MARKER_DISPLAYED);
                  MessagesFragment messagesFragment = (MessagesFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MessagesFragment.TAG);
                  if (messagesFragment != null) {
                     messagesFragment.updateUnreadCount(currentMessage.getWindowId(), ChatManager.MARKER_DISPLAYED);
                  }
               }
            }
         }
      }
   }

   /**
    * Keeps the latest contact for the call and menu actions and publishes it through AppUtils.
    */
   private final Observer<ContactInfo> contactObserver = new Observer<ContactInfo>()
   {
      @Override
      public void onChanged(@Nullable ContactInfo contact)
      {
         contactInfo = contact;
         AppUtils.setContactInfo(contactInfo);
      }
   };

   /**
    * Subclasses have a custom place to run code when chatItems have been prepared but not acted upon.
    */
   public void onChatItemsPrepared() {

   }

   /**
    * Resolves a display name and job title for the other party, sets the title and subtitle by
    * chat type unless paging is on, and then updates the participant summary.
    */
   private void updateTitle(MessageBean currentMessage) {
      if(getActivity() == null){
         return;
      }
      // A fragment being removed skips every title update, including the participant summary.
      if (isRemoving()){
         return;
      }

      if (!TextUtils.isEmpty(chatType))

      {
         Contact contact = null;
         String lookupId = null;
         if("groupchat".equalsIgnoreCase(chatType)){
            // The room, as the other party of the message: its recipient when the user sent it.
            lookupId = currentMessage.isSender() ? currentMessage.getTo() : currentMessage.getFrom();
         } else {
            lookupId = currentMessage.getContactId();
         }
         // Contacts are looked up by the partner id; SMS threads fall back to a lookup by phone
         // number.
         if (!TextUtils.isEmpty(lookupId)){
            contact = ContactManager.getInstance().getContact(lookupId);
         }
         if(contact == null){
            if(chatType.equalsIgnoreCase("SMS")){
               contact = ContactManager.getInstance().getContactByNumber(currentMessage.getContactId());
            }

         }else{
            // The job title is kept only when the first lookup finds a contact.
            subtitleText = contact.getJobInfo() != null ? contact.getJobInfo()
                  .getTitle() : null;
         }
         if(contact != null) {
            displayName = AppUtils.getDisplayName(contact);
         } else {
            // A conversation the contacts don't name, such as a space, goes by its title.
            SpaceInfo space = ChatService.getInstance().findSpace(currentMessage.getWindowId());
            if (space != null && !TextUtils.isEmpty(space.getTitle())) {
               displayName = space.getTitle();
            }
         }
         // The stored contact id is the last fallback name; displayName keeps its earlier value
         // when already set.
         if(TextUtils.isEmpty(displayName)){
            displayName = currentMessage.getContactId();
         }

         if (!pagingEnabled)
         {
            // Set title text or subtext visibilities:
            subtitleView.setVisibility(View.GONE);
           // Group aliases get a fixed group messaging title with no subtitle at this point.
           if (chatType.equalsIgnoreCase("groupalias"))
            {
              titleView.setText(getString(R.string.group_messaging));
               subtitleView.setVisibility(View.GONE);
            }
            else if(chatType.equalsIgnoreCase("groupbroadcast") || chatType.equalsIgnoreCase("groupalert") ){
               // Senders see a company or targeted broadcast title and a subtitle saying whether
               // replies are allowed; recipients see the sender's name and job title.
               if (AppUtils.isOwnMessage(currentMessage))
               {
                  if (AppUtils.isCompanyWide(currentMessage.getTo()) ){
                     titleView.setText(getString(R.string.company_broadcast));
                  } else {
                     titleView.setText(getString(R.string.broadcast));
                  }
                  subtitleView.setVisibility(View.VISIBLE);
                  // The subtitle depends on the message's own type: replies for broadcast, one-way
                  // for alert.
                  if(currentMessage.getType().equalsIgnoreCase("groupbroadcast")){
                     subtitleView.setText(R.string.broadcast_with_reply);
                  } else {
                     subtitleView.setText(R.string.broadcast_one_way_message);
                  }
               }
               else
               {
                  titleView.setText(displayName);

                  if (!TextUtils.isEmpty(subtitleText))
                  {
                     subtitleView.setText(subtitleText);
                     subtitleView.setVisibility(View.VISIBLE);
                  }

               }

           } else if(currentMessage.getType().equalsIgnoreCase("groupchatad")){
              // Ad-hoc group chats are checked by the message type before the room chat case.
              titleView.setText(getString(R.string.group_chat));
              subtitleView.setVisibility(View.GONE);
           }  else if("groupchat".equalsIgnoreCase(chatType))
            {
               // A room whose contact is the user shows My Room; others show the others-room
               // string filled in with the display name.
               if(contact != null && !TextUtils.isEmpty(contact.getJid()) && contact.getJid().equalsIgnoreCase(SessionManager.getInstance().getUserJid())) {
                  titleView.setText(getString(R.string.my_room));
                } else {
                  titleView.setText(String.format(getString(R.string.others_room), displayName));
               }
              }else {
              // Set the contact name/alias/id
              titleView.setText(displayName);

              // One-to-one chats start with a pending presence until one is known, then reuse the
              // stored presence.
              if (presence == null) {
                 setPresenceStatus(PresenceBean.PresenceType.PRESENCE_PENDING);
              } else {
                 updatePresence(presence);
              }
           }
         }

   }
      // Runs even when paging is on, so group subtitles stay current.
      updateParticipantSummary(currentMessage);
 }

   /**
    * Scrolls to the searched message once, or otherwise to the last item.
    */
   private void scrollToMessage(List<ChatItem> listItems)
   {
      if(listItems.size()>0){
         if(scrollToMsgId != null){
            for(int i = 0; i < listItems.size(); i++){
               // Only MessageBean rows are compared by id; the first match is scrolled to.
               if(listItems.get(i) instanceof MessageBean && ((MessageBean)listItems.get(i)).getMsgId().equals(scrollToMsgId)){
                  chatAdapter.notifyDataSetChanged();
                  chatList.scrollToPosition(i);
                  break;
               }
            }
            // Cleared whether or not the message was found, so later updates scroll to the bottom.
            scrollToMsgId = null;
         } else {
            // With 10 items this scrolls to position 9.
            chatList.scrollToPosition(listItems.size() - 1);
         }
      }
   }

   /**
    * Builds a subtitle naming the first two other members and a count of the rest, and refreshes
    * participants.
    */
   public void updateParticipantSummary(MessageBean currentMessage){
      if (!TextUtils.isEmpty(chatType))
      {
         String subTitle = "";
         boolean showSummary = false;
         // Aliases always summarise; broadcasts and alerts only when targeted and sent by the
         // user.
         if (chatType.equalsIgnoreCase("groupalias"))
         {
            showSummary = true;
         } else {
            if(chatType.equalsIgnoreCase("groupbroadcast") || chatType.equalsIgnoreCase("groupalert")){
               showSummary = !AppUtils.isCompanyWide(currentMessage
                     .getTo());
            }
            if(showSummary && !AppUtils.isOwnMessage(currentMessage)) {
               showSummary = false;
            }
         }
         if (showSummary)
         {
            boolean firstParticipantName = true;
            int memberCount = 0;
            List<GroupMember> list = currentMessage.getMemberList();
            // The list is reused and cleared, so callers holding it see the new members.
            if (participants == null)
            {
               participants = new ArrayList<Contact>();
            }
            else
            {
               participants.clear();
            }

            if (list != null)
            {
               for (int i = 0; i < list.size(); i++)
               {
                  String impId = list.get(i).getJid();
                  String myuser = SessionManager.getInstance().getUserJid();
                  // The user's own JID is skipped, both in the names and in participants.
                  if (impId.equalsIgnoreCase(myuser))
                  {
                     continue;
                  }
                  Contact contact = ContactManager.getInstance().getContact(impId);
                  if (contact == null)
                  {
                     contact = ContactManager.getInstance().getDirectoryContact(impId);
                  }
                  // Members found nowhere get a bare Contact holding only the JID, so they still
                  // show in the member list.
                  if (contact == null)
                  {
                     contact = new Contact();
                     contact.setJid(impId);
                     contact.setContactId(impId);
                  }
                  String name = AppUtils.getContactName(contact, true);
                  // Example: members self, B, C, D, E give names B and C, four participants, and
                  // the more-users string filled with B, C and 2.
                  if (memberCount < 2)
                  {
                     if (!firstParticipantName)
                     {
                        subTitle += ", ";
                     }
                     if (!TextUtils.isEmpty(name))
                     {
                        subTitle += name;
                     }
                     else
                     {
                        subTitle += impId;
                     }
                     firstParticipantName = false;
                     memberCount++;
                  }
                  participants.add(contact);
               }
               // No remainder text is added for two or fewer other members.
               int moreCount = participants.size() - 2;
               if (moreCount > 0)
               {
                  subTitle = String.format(getString(R.string.group_name_more_user),
                        subTitle, String.valueOf(participants.size() - 2));
               }
            }
         }
         // An empty summary leaves the subtitle as updateTitle set it.
         if (subtitleView != null && !TextUtils.isEmpty(subTitle))
         {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subTitle);
            ((HomeScreenActivity)getActivity()).applyTitleTextSize(subtitleView, titleView);
         }
      }
   }

   /**
    * Stores a non-null presence, then updates the subtitle on the UI thread.
    */
   public void updatePresence(final PresenceBean newPresence)
   {
      if (newPresence != null)
         presence = newPresence;

      runOnUiThread(new Runnable()
      {
         @Override
         public void run()
         {
            // The runnable may run after detach or before views are bound, so it checks both
            // first.
            if ((getActivity() == null || subtitleView == null) )
            {
               return;
            }
            if (AppUtils.isPresenceEnabled() && CapabilityManager.getInstance().isPresenceSupported(getActivity()))
            {
               // A presence without a show value is shown as offline.
               if (newPresence != null && !TextUtils.isEmpty(newPresence.getShowValue()))
               {
                  subtitleView.setVisibility((!isSecondaryPanelShown())?View.VISIBLE:View.GONE);
                  PresenceManager2.getInstance().showPresence(subtitleView, newPresence, true);
               }
               else
               {
                  setPresenceStatus(PresenceBean.PresenceType.PRESENCE_OFFLINE);
               }
            }
            else
            {
               // Presence turned off or not supported hides the subtitle.
               subtitleView.setVisibility(View.GONE);
            }
         }
      });
   }

   @Override
   protected boolean onCustomMenuItemSelected(MenuItem item) {
      // No custom menu items are handled here.
      return false;
   }

   @Override
   protected void configureToolbar(Toolbar toolbar, BaseDialogFragment dialog, Toolbar.OnMenuItemClickListener listener) {
   }

   @Override
   public int[] getSpecialMenuItemIds()
   {
      // Only the call item is reported as special.
      return new int[]
      { R.id.action_call };
   }

   /**
    * Redraws all items of the chat list.
    */
   public void refreshChatAdapter(){
      if (chatAdapter != null){
         chatAdapter.notifyDataSetChanged();
      }
   }

   /**
    * On phones in the messaging target the activity menu is invalidated; otherwise the toolbar
    * menu is prepared again in place.
    */
   private void refreshOptionsMenu()
   {
      if (getActivity() != null)
      {
         if ((((HomeScreenActivity)getActivity()).getTargetType() == DeploymentModel.TargetType.MESSAGING) && !getResources().getBoolean(R.bool.isTablet))
         {
            getActivity().invalidateOptionsMenu();
         }
         else if (toolbar != null)
         {
            onPrepareOptionsMenu(toolbar.getMenu());
         }
      }
   }
   /**
    * Clicks the Join Room button when the join room views are visible.
    */
   public void joinRoomIfRequested(){
      // Joins only when the join area is visible, which updateGroupChatState decides.
      if(joinRoomParent!=null && joinRoomParent.getVisibility() == View.VISIBLE){
         joinRoomButton.callOnClick();
      }
   }

   /**
    * Scrolls the list to its end each time the soft keyboard opens, for as long as the
    * subscription lives.
    */
   private void subscribeKeyboardEvents()
   {
      // Subscribes only while no live subscription is held; onStop disposes it.
      if(disposable == null || disposable.isDisposed()) {
         // distinctUntilChanged turns repeated layout passes into state changes, so a scroll
         // happens once per keyboard opening.
         disposable = Observable.<Boolean>create(emitter ->
               observeKeyboardVisibility(emitter))
               .distinctUntilChanged()
               .subscribe(status -> scrollToBottom(status));
      }
   }

   /**
    * Emits a keyboard flag on each global layout of the root view, and removes its listener when
    * the subscription is cancelled.
    */
   private void observeKeyboardVisibility(ObservableEmitter<Boolean> emitter) throws Exception
   {
      ViewTreeObserver.OnGlobalLayoutListener viewTreeObserverListener = new ViewTreeObserver.OnGlobalLayoutListener()
      {
         private final Rect rect = new Rect();

         @Override
         public void onGlobalLayout()
         {
            // Example: a height of 2000 and a visible frame of 1500 differ by 500, more than 300,
            // so the keyboard counts as shown.
            rootView.getWindowVisibleDisplayFrame(rect);
            // The keyboard is taken as shown when it covers more than 15% of the screen
            if (screenHeight - rect.height() > screenHeight * 0.15)
            {
               emitter.onNext(Boolean.TRUE);
            }
            else
            {
               emitter.onNext(Boolean.FALSE);
            }
         }
      };

      rootView.getViewTreeObserver().addOnGlobalLayoutListener(viewTreeObserverListener);
      // Disposal in onStop removes the layout listener through this cancel action.
      emitter.setCancellable(() -> removeLayoutListener(viewTreeObserverListener));
   }

   private void scrollToBottom(Boolean isKeyboardVisible) throws Exception
   {
      ChatAdapter adapter = chatAdapter;
      if (isKeyboardVisible && adapter != null && adapter.getItemCount() > 0)
      {
         // Smooth-scrolls to the position equal to the adapter's item count.
         layoutManager.smoothScrollToPosition(chatList, null, chatAdapter.getItemCount());
      }
   }

   /**
    * Undoes the registration made in observeKeyboardVisibility.
    */
   private void removeLayoutListener(final ViewTreeObserver.OnGlobalLayoutListener layoutListener) throws Exception
   {
      rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
   }

   /**
    * Sets the compose, join, web-meeting and read-only views for room chats, then refreshes the
    * menu.
    */
   private void updateGroupChatState() {
      if ("groupchat".equalsIgnoreCase(chatType)) {
         String groupLn;
         // Any progress from a join or leave is hidden as soon as the room state is redrawn.
         AppUtils.hideProgress();
         if ("groupchat".equalsIgnoreCase(currentMessage.getType())) {
            if (currentMessage.isSender()) {
               groupLn = currentMessage.getTo();
            } else {
               groupLn = currentMessage.getFrom();
            }
         } else {
            groupLn = currentMessage.getContactId();
         }

         // The room model is read for the room partner and decides the layout below.
         int modelValue = ConnectionManager.getInstance().getRoomModel(groupLn);

         // MyRoom with messaging: an active room allows writing, an inactive one shows the Join
         // Room button.
         if (modelValue == ConnectionManager.ROOM_MODEL_MY_ROOM  && AppUtils.isMessagingEnabled()) {//MyRoom model
            webexJoinLayout.setVisibility(View.GONE);
            if (RoomManager.getInstance().isRoomActive(conversationId)) {
               setJoinRoomVisibility(View.GONE);
               composeView.setVisibility(View.VISIBLE);
               joinRoomButton.setText(R.string.join_room);
               // An active room is refreshed as well.
               refreshRoomIfActive();
               readOnlyView.setVisibility(View.GONE);
            } else {
               composeView.setVisibility(View.GONE);
               setJoinRoomVisibility(View.VISIBLE);
               joinRoomButton.setVisibility(View.VISIBLE);
               joinRoomButton.setText(R.string.join_room);//Wheather the room is active or not the Join Room button should be enabled
               readOnlyView.setVisibility(View.GONE);
            }
         } else if (modelValue == ConnectionManager.ROOM_MODEL_WEB_MEETING) {
            // Web meetings hide the compose bar and the in-app join button and show the meeting
            // layout inside the join area.
            composeView.setVisibility(View.GONE);
            setJoinRoomVisibility(View.VISIBLE);//Making the JOIN Room visible
            joinRoomButton.setVisibility(View.GONE);//Hiding the JoinRoom button
            webexJoinLayout.setVisibility(View.VISIBLE);//Showing the webex Layout
            webexJoinButton.setVisibility(View.VISIBLE);
            webexMeetingView.setVisibility(View.VISIBLE);
            readOnlyView.setVisibility(View.GONE);
         } else {
            // Any other model is read-only with help.
            webexJoinLayout.setVisibility(View.GONE);
            composeView.setVisibility(View.GONE);
            setJoinRoomVisibility(View.GONE);
            readOnlyView.setVisibility(View.VISIBLE);
            readOnlyMessageView.setText(getString(R.string.read_only));
            readOnlyMessageView.setTextColor(BrandingUtils.getColor(readOnlyMessageView.getContext(), R.color.DimmedText));
            helpIcon.setVisibility(View.VISIBLE);
         }
         if(modelValue == -1){
            // A model value of -1 also shows the read-only bar, alongside whatever the branches
            // set.
            readOnlyView.setVisibility(View.VISIBLE);
         }
         // Join and leave items depend on room state, so the menu is rebuilt.
         refreshOptionsMenu();
      }

   }

   private void sendReplyToSender(){
      // Stores an empty chat message to the broadcast's sender and opens that conversation.
      MessageBean msg = new MessageBean();
      msg.setBody("");
      msg.setFrom(SessionManager.getInstance().getUserJid());
      msg.setTo(currentMessage.getFrom());
      msg.setType("chat");
      msg.setLang(AppUtils.getLanguageCode());
      msg.setCreatedTs(System.currentTimeMillis());
      msg.setIsSender(true);
      ChatManager.getInstance().saveMessage(msg);
      ((HomeScreenActivity) getActivity()).openConversation(msg);
   }

   private void refreshRoomIfActive(){
      // Only an active room is refreshed.
      if(RoomManager.getInstance().isRoomActive(conversationId)){
         RoomManager.getInstance().refreshRoom(conversationId, null);
      }

   }

   private void onJoinRoomFailed(Object error) throws Exception
   {
      AppUtils.showToast(getActivity(), getString(R.string.unable_to_process), Toast.LENGTH_LONG);
      AppUtils.hideProgress();
      // If the room did not become active, the compose bar is hidden and the Join Room button
      // restored, so the user can retry.
      if(!RoomManager.getInstance().isRoomActive(conversationId)){
         composeView.setVisibility(View.GONE);
         setJoinRoomVisibility(View.VISIBLE);
         joinRoomButton.setText(R.string.join_room);//if join room fails it should continue to show join room button
      }
   }

   /**
    * Same recovery for joins started from the options menu.
    */
   private void onJoinRoomFailedFromMenu(Object error) throws Exception
   {
      AppUtils.showToast(getActivity(), getString(R.string.unable_to_process), Toast.LENGTH_LONG);
      AppUtils.hideProgress();
      if(!RoomManager.getInstance().isRoomActive(conversationId)){
         composeView.setVisibility(View.GONE);
         setJoinRoomVisibility(View.VISIBLE);
         joinRoomButton.setText(R.string.join_room);//if join room fails it should continue to show join room button
      }
   }

}
