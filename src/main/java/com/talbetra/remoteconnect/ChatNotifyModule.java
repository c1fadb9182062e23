/*
 * Shows incoming chat messages to a React Native app in two places. The first is a MessagingStyle
 * shade notification with an inline reply action, always posted under one fixed tag and id so that
 * each post replaces the previous one. The second is a single floating overlay bubble drawn above
 * other apps. All state is static: a bounded message queue feeds the notification, the overlay
 * thread and locally typed replies, alongside references to the one overlay's views. notify
 * appends to the queue, reposts the notification, then posts overlay work to the main thread,
 * where the bubble is created lazily and torn down by removeOverlayOnMain. Replies typed in the
 * bubble, or received by ChatReplyReceiver, reach JavaScript through emitReply as the RcpChatReply
 * event.
 */
package com.talbetra.remoteconnect;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;
import androidx.core.content.LocusIdCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

/**
 * Bulle de chat OverlayWindow (au-dessus de tout) + notification MessagingStyle dans la shade.
 * Identifiant unique (TAG + ID) pour qu'un seul message soit visible à la fois.
 */
public class ChatNotifyModule extends ReactContextBaseJavaModule {

    /**
     * Notifications use CHANNEL_ID below Android R and CONV_CHANNEL_ID from R on (see
     * postChannelId); CHANNEL_ID is also the parent of the conversation channel.
     */
    static final String CHANNEL_ID = "chat-messages";
    static final String CONV_CHANNEL_ID = "chat-messages:rcp-chat-conversation";
    /**
     * Shared by the dynamic shortcut, the notification's shortcut and locus ids, and the
     * conversation channel, so all three refer to one conversation.
     */
    static final String SHORTCUT_ID = "rcp-chat-conversation";
    static final String NOTIF_TAG = "rcp-chat";
    /**
     * Tag and id together name the single notification; post, dismissAll and ChatReplyReceiver
     * must all use this same pair, or a cancel will miss the posted notification.
     */
    static final int NOTIF_ID = 4917;

    static final String EVENT_REPLY = "RcpChatReply";
    /**
     * RemoteInput stores the typed reply under this key, and ChatReplyReceiver reads it back with
     * the same key.
     */
    static final String KEY_REPLY = "rcp_chat_reply";

    /**
     * Queue cap; the oldest entry is dropped first, so a 21st message evicts the 1st.
     */
    private static final int MAX_MESSAGES = 20;
    /**
     * The overlay renders only the newest five messages, even though the queue holds up to twenty.
     */
    private static final int THREAD_MAX_LINES = 5;

    // ── État ──

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Written from the React bridge thread and read on the main thread; every access in this class
     * synchronizes on the deque itself.
     */
    private static final Deque<Msg> sMessages = new ArrayDeque<>();
    /**
     * Default labels, used until setup replaces them. sSelfName also marks a message as the user's
     * own, matched by plain string equality.
     */
    private static String sSelfName = "Moi";
    private static String sReplyLabel = "Répondre";
    private static String sSendLabel = "Envoyer";

    private static String sChannelName = "Messages de session";

    // Bulle overlay (une seule, toujours au sommet du Z-order)
    private static FrameLayout sOverlayView;
    /**
     * Set together by createOverlay and cleared together by removeOverlayOnMain; a null
     * sOverlayView means no bubble is currently shown.
     */
    private static TextView sOverlaySender;
    private static LinearLayout sOverlayThread;
    private static TextView sOverlayReplyBtn;
    private static WindowManager.LayoutParams sOverlayLp;

    // Reply UI
    private static boolean sOverlayReplyMode = false;
    /**
     * Non-null only while reply mode is active; submitReply reads the typed text from it.
     */
    private static EditText sOverlayInput;

    /**
     * The context of the most recently constructed module. It lets the static emitReply work from
     * ChatReplyReceiver, which has no module instance.
     */
    static ReactApplicationContext sReactContext;

    public ChatNotifyModule(ReactApplicationContext context) {
        super(context);
        sReactContext = context;
    }

    @Override
    public String getName() { return "ChatNotify"; }

    // ── Configuration ──

    @ReactMethod
    public void setup(String channelName, String selfName, String replyLabel, String sendLabel) {
        // A null or empty argument keeps the previous label. Exceptions are swallowed, so a
        // failure here is silent to JavaScript.
        try {
            ReactApplicationContext ctx = getReactApplicationContext();
            if (channelName != null && !channelName.isEmpty()) sChannelName = channelName;
            if (selfName != null && !selfName.isEmpty()) sSelfName = selfName;
            if (replyLabel != null && !replyLabel.isEmpty()) sReplyLabel = replyLabel;
            if (sendLabel != null && !sendLabel.isEmpty()) sSendLabel = sendLabel;
            // The labels are assigned before the channels and shortcut are built, so those pick up
            // the new channel name. The plain channel is created before the conversation channel,
            // which names it as its parent.
            ensureChannel(ctx);
            ensureShortcut(ctx);
            ensureConversationChannel(ctx);
        } catch (Exception ignored) {}
    }

    // ── API principale ──

    @ReactMethod
    public void notify(String senderName, String text, Promise promise) {
        try {
            ReactApplicationContext ctx = getReactApplicationContext();
            // Repeated on every call so the channels and shortcut exist even if setup was never
            // called.
            ensureChannel(ctx);
            ensureShortcut(ctx);
            ensureConversationChannel(ctx);

            // A missing sender falls back to the user's own name, so the message is rendered as
            // one of the user's own.
            if (senderName == null || senderName.isEmpty()) senderName = sSelfName;
            synchronized (sMessages) {
                // A null text is stored as an empty string, so Msg.text is never null for later
                // rendering.
                sMessages.addLast(new Msg(senderName, text != null ? text : "", System.currentTimeMillis()));
                while (sMessages.size() > MAX_MESSAGES) sMessages.removeFirst();
            }

            // Shade notification
            post(ctx);
        } catch (Exception ignored) {}

        // Overlay bubble (toujours en dernier → toujours au-dessus)
        showOverlay(senderName != null ? senderName : "", promise);
    }

    /**
     * Opens the system screen where the user grants draw-over-apps for this package.
     * FLAG_ACTIVITY_NEW_TASK is required because the start comes from an application context, not
     * an activity.
     */
    @ReactMethod
    public void requestOverlayPermission() {
        try {
            ReactApplicationContext ctx = getReactApplicationContext();
            Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + ctx.getPackageName()));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        } catch (Exception ignored) {}
    }

    /**
     * Resolves false on any error rather than rejecting, so JavaScript always receives a boolean.
     */
    @ReactMethod
    public void canDrawOverlays(Promise promise) {
        try {
            promise.resolve(Settings.canDrawOverlays(getReactApplicationContext()));
        } catch (Exception e) { promise.resolve(false); }
    }

    /**
     * Opens the bubble directly in reply mode. If no bubble exists yet, the header shows the
     * channel name instead of a sender. The permission is checked on the calling thread; the view
     * work runs on the main looper. Any failure removes the overlay and resolves false.
     */
    @ReactMethod public void openComposer(Promise promise) {
        Context ctx = getReactApplicationContext();
        try {
            if (!Settings.canDrawOverlays(ctx)) { promise.resolve(false); return; }
        } catch (Exception e) { promise.resolve(false); return; }
        sMainHandler.post(() -> {
            try {
                if (sOverlayView == null) {
                    createOverlay(ctx);
                    sOverlaySender.setText("💬 " + sChannelName);
                }
                refreshThread(ctx);
                enterReplyMode(ctx);
                promise.resolve(true);
            } catch (Exception e) {
                removeOverlayOnMain();
                promise.resolve(false);
            }
        });
    }

    /**
     * Empties the queue, cancels the fixed notification, and removes the bubble on the main
     * thread, so the next notify starts a fresh thread.
     */
    @ReactMethod public void dismissAll() {
        try {
            synchronized (sMessages) { sMessages.clear(); }
            androidx.core.app.NotificationManagerCompat.from(getReactApplicationContext())
                    .cancel(NOTIF_TAG, NOTIF_ID);
        } catch (Exception ignored) {}
        sMainHandler.post(ChatNotifyModule::removeOverlayOnMain);
    }

    // ══════════════════════════════════════════════════════════════
    //  Overlay bulle (toute l'UI à l'intérieur)
    // ══════════════════════════════════════════════════════════════

    private void showOverlay(String senderName, Promise promise) {
        // Without overlay permission, the promise resolves false and no UI work is posted. This
        // runs after the notification is posted, so the bubble reflects the message just queued.
        Context ctx = getReactApplicationContext();
        try { if (!Settings.canDrawOverlays(ctx)) { promise.resolve(false); return; } }
        catch (Exception e) { promise.resolve(false); return; }

        sMainHandler.post(() -> {
            try {
                // An existing bubble is reused: only its header and thread are updated. Any reply
                // mode already open therefore stays open.
                if (sOverlayView == null) createOverlay(ctx);
                // Update sender name
                sOverlaySender.setText("💬 " + senderName);
                // Update thread
                refreshThread(ctx);
                promise.resolve(true);
            } catch (Exception e) {
                removeOverlayOnMain();
                promise.resolve(false);
            }
        });
    }

    /**
     * The early return on sOverlayReplyMode keeps repeated taps from stacking a second input row.
     */
    private static void enterReplyMode(Context ctx) {
        if (sOverlayView == null || sOverlayReplyMode) return;
        sOverlayReplyMode = true;

        if (sOverlayReplyBtn != null) sOverlayReplyBtn.setVisibility(View.GONE);

        // The card container is the wrapper's only child, as added in createOverlay.
        LinearLayout container = (LinearLayout) sOverlayView.getChildAt(0);
        LinearLayout reply = new LinearLayout(ctx);
        reply.setOrientation(LinearLayout.HORIZONTAL);
        reply.setPadding(0, dp(ctx, 6), 0, 0);

        EditText input = new EditText(ctx);
        input.setTextColor(0xFFFFFFFF);
        input.setHintTextColor(0xFF9CA3AF);
        input.setHint(sReplyLabel + "…");
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // The IME send action and the send label both call submitReply, which always closes the
        // bubble afterwards.
        input.setOnEditorActionListener((v, actionId, event) -> { submitReply(); return true; });
        LinearLayout.LayoutParams inputLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        reply.addView(input, inputLp);

        TextView send = new TextView(ctx);
        send.setText(sSendLabel);
        send.setTextColor(0xFF60A5FA);
        send.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        send.setTypeface(null, Typeface.BOLD);
        send.setPadding(dp(ctx, 12), 0, dp(ctx, 4), 0);
        send.setOnClickListener(v -> submitReply());
        reply.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {{ gravity = Gravity.CENTER_VERTICAL; }});

        container.addView(reply);
        sOverlayInput = input;

        // Permettre focus clavier sans empêcher le touch hors bulle
        try {
            // The window starts non-focusable, so it cannot take the keyboard; clearing that flag
            // lets the input take focus. FLAG_NOT_TOUCH_MODAL stays set, so touches outside the
            // bubble still reach the app below. ADJUST_NOTHING keeps the window from being resized
            // when the keyboard opens.
            sOverlayLp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            sOverlayLp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) wm.updateViewLayout(sOverlayView, sOverlayLp);
        } catch (Exception ignored) {}

        // Focus is requested before showSoftInput because the input method attaches to the focused
        // view.
        input.requestFocus();
        try {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception ignored) {}
    }

    static void dismissOverlay() {
        removeOverlayOnMain();
    }

    private static void removeOverlayOnMain() {
        // Every reference is captured and nulled before removal, so later calls see no bubble even
        // if removal throws, and a second call does nothing. The keyboard is hidden before
        // removeView, while the window token is still valid.
        View bubble = sOverlayView;
        sOverlayView = null;
        sOverlaySender = null;
        sOverlayThread = null;
        sOverlayLp = null;
        sOverlayReplyBtn = null;
        sOverlayInput = null;
        sOverlayReplyMode = false;
        if (bubble != null) {
            try {
                InputMethodManager imm = (InputMethodManager) bubble.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(bubble.getWindowToken(), 0);
            } catch (Exception ignored) {}
            try {
                WindowManager wm = (WindowManager) bubble.getContext().getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) wm.removeView(bubble);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Builds a wrapper holding a card with three children: the sender header, the thread list and
     * the reply button. It adds this to the WindowManager as a full-width overlay pinned to the
     * top. The static references are assigned only after addView succeeds, so a failure leaves
     * them all null.
     */
    private static void createOverlay(Context ctx) {
        LinearLayout container = new LinearLayout(ctx);
        container.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xF51F2937); // semi-transparent
        bg.setCornerRadius(dp(ctx, 12));
        bg.setStroke(Math.max(1, dp(ctx, 1)), 0xFF374151);
        container.setBackground(bg);
        int hPad = dp(ctx, 14), vPad = dp(ctx, 8);
        container.setPadding(hPad, vPad, hPad, vPad);
        // Tapping the card dismisses the bubble. Children with their own listeners, such as the
        // reply button, handle their own taps instead.
        container.setOnClickListener(v -> removeOverlayOnMain());

        TextView sender = new TextView(ctx);
        sender.setTextColor(0xFF93C5FD);
        sender.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        sender.setTypeface(null, Typeface.BOLD);
        sender.setSingleLine(true);
        sender.setEllipsize(TextUtils.TruncateAt.END);
        container.addView(sender);

        LinearLayout thread = new LinearLayout(ctx);
        thread.setOrientation(LinearLayout.VERTICAL);
        container.addView(thread);

        TextView replyBtn = new TextView(ctx);
        replyBtn.setText(sReplyLabel);
        replyBtn.setTextColor(0xFF60A5FA);
        replyBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        replyBtn.setTypeface(null, Typeface.BOLD);
        replyBtn.setPadding(dp(ctx, 8), dp(ctx, 6), dp(ctx, 8), 0);
        replyBtn.setOnClickListener(v -> enterReplyMode(ctx));
        LinearLayout.LayoutParams replyLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        replyLp.gravity = Gravity.END;
        container.addView(replyBtn, replyLp);

        // Wrapper pour intercepter BACK et permettre le clavier
        FrameLayout wrapper = new FrameLayout(ctx) {
            // Only the BACK key release dismisses the bubble; its key-down still goes to the
            // default dispatch. Key events reach this window only once reply mode has made it
            // focusable.
            @Override public boolean dispatchKeyEvent(KeyEvent ev) {
                if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK && ev.getAction() == KeyEvent.ACTION_UP) {
                    dismissOverlay();
                    return true;
                }
                return super.dispatchKeyEvent(ev);
            }
        };
        wrapper.setPadding(dp(ctx, 12), dp(ctx, 6), dp(ctx, 12), 0);
        wrapper.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // TYPE_APPLICATION_OVERLAY needs the draw-over-apps permission, which the callers check
        // before posting this work.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        // Throwing here lands in the callers' catch block, which tears the overlay down and
        // resolves false.
        if (wm == null) throw new IllegalStateException("WindowManager indisponible");

        wm.addView(wrapper, lp);

        sOverlayView = wrapper;
        sOverlaySender = sender;
        sOverlayThread = thread;
        sOverlayLp = lp;
        sOverlayReplyBtn = replyBtn;
    }

    private static void refreshThread(Context ctx) {
        // Does nothing when no bubble exists; otherwise the thread is rebuilt from scratch each
        // time.
        if (sOverlayThread == null) return;
        sOverlayThread.removeAllViews();

        ArrayList<Msg> msgs = new ArrayList<>();
        // The queue is copied under the lock so that views are built without holding it.
        synchronized (sMessages) { msgs.addAll(sMessages); }
        // For example, with 8 queued messages start is 3, and indices 3 to 7 are shown; with 2
        // messages start is 0.
        int start = Math.max(0, msgs.size() - THREAD_MAX_LINES);
        for (int i = start; i < msgs.size(); i++) {
            Msg m = msgs.get(i);
            boolean isSelf = sSelfName.equals(m.sender);
            TextView line = new TextView(ctx);
            line.setTextColor(isSelf ? 0xFF9CA3AF : 0xFFFFFFFF);
            line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // The newest line may wrap to three lines, while older lines are cut to one line with
            // an ellipsis.
            line.setMaxLines(i == msgs.size() - 1 ? 3 : 1);
            line.setEllipsize(TextUtils.TruncateAt.END);
            // Only the user's own lines get a name prefix, and they are drawn in grey; other
            // senders' lines show the text alone.
            String prefix = isSelf ? sSelfName + " : " : "";
            line.setText(prefix + m.text);
            sOverlayThread.addView(line);
        }
    }

    private static void submitReply() {
        if (sOverlayInput == null) return;
        android.text.Editable editable = sOverlayInput.getText();
        // The text is trimmed; a blank reply is neither queued nor emitted, but the bubble still
        // closes.
        String text = editable == null ? "" : editable.toString().trim();
        if (!text.isEmpty()) {
            synchronized (sMessages) {
                // The reply joins the queue for future overlay and notification renders. The shade
                // notification itself is not reposted here.
                sMessages.addLast(new Msg(sSelfName, text, System.currentTimeMillis()));
                while (sMessages.size() > MAX_MESSAGES) sMessages.removeFirst();
            }
            emitReply(text);
        }
        removeOverlayOnMain();
    }

    // ══════════════════════════════════════════════════════════════
    //  Notification MessagingStyle (identifiant fixe)
    // ══════════════════════════════════════════════════════════════

    private void post(Context ctx) {
        // A SecurityException from notify is swallowed, so the overlay step in notify still runs.
        android.app.Notification n = buildNotification(ctx);
        try {
            androidx.core.app.NotificationManagerCompat.from(ctx)
                    .notify(NOTIF_TAG, NOTIF_ID, n);
        } catch (SecurityException ignored) {}
    }

    private android.app.Notification buildNotification(Context ctx) {
        // The user's own messages reuse this Person, keyed "self", so they group as the
        // conversation owner.
        Person self = new Person.Builder().setName(sSelfName).setKey("self").build();
        NotificationCompat.MessagingStyle style = new NotificationCompat.MessagingStyle(self);

        synchronized (sMessages) {
            for (Msg m : sMessages) {
                // Own messages use the style's user; other senders are keyed by display name, so
                // two senders sharing a name appear as one person.
                Person sender = sSelfName.equals(m.sender) ? self : new Person.Builder().setName(m.sender)
                        .setKey(m.sender).build();
                style.addMessage(m.text, m.ts, sender);
            }
        }

        RemoteInput remoteInput = new RemoteInput.Builder(KEY_REPLY).setLabel(sReplyLabel).build();
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent across posts. On S and
        // later it must be FLAG_MUTABLE so the system can add the RemoteInput results to it.
        PendingIntent replyPi = PendingIntent.getBroadcast(ctx, 1,
                new Intent(ctx, ChatReplyReceiver.class).setAction("com.talbetra.remoteconnect.CHAT_REPLY"),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                        : PendingIntent.FLAG_UPDATE_CURRENT);

        int icon = smallIcon(ctx);
        // The action sends the reply in the background, with no UI shown and no system-suggested
        // replies.
        NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(
                icon, sReplyLabel, replyPi)
                .addRemoteInput(remoteInput)
                .setAllowGeneratedReplies(false)
                .setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_REPLY)
                .setShowsUserInterface(false)
                .build();

        // The shortcut and locus ids tie the notification to the long-lived conversation shortcut
        // pushed by ensureShortcut.
        return new NotificationCompat.Builder(ctx, postChannelId())
                .setSmallIcon(icon)
                .setStyle(style)
                .setShortcutId(SHORTCUT_ID)
                .setLocusId(new LocusIdCompat(SHORTCUT_ID))
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setColor(0xFF2563EB)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .addAction(replyAction)
                .build();
    }

    private void ensureShortcut(Context ctx) {
        // Falls back to an ACTION_VIEW intent limited to this package when there is no launcher
        // entry; either way, the action is forced to ACTION_VIEW.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (launch == null) launch = new Intent(Intent.ACTION_VIEW).setPackage(ctx.getPackageName());
        launch.setAction(Intent.ACTION_VIEW);
        Person person = new Person.Builder().setName(sChannelName).setKey(SHORTCUT_ID).build();
        // The shortcut is long-lived and carries a Person, which conversation notifications depend
        // on. Pushing it again with the same id replaces the earlier one.
        ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(ctx, SHORTCUT_ID)
                .setLongLived(true)
                .setShortLabel(sChannelName)
                .setIntent(launch)
                .setPerson(person);
        ShortcutManagerCompat.pushDynamicShortcut(ctx, builder.build());
    }

    private int smallIcon(Context ctx) {
        // getIdentifier returns 0 when no drawable named notification_icon exists, and in that
        // case the app's launcher icon is used.
        int re = ctx.getResources().getIdentifier("notification_icon", "drawable", ctx.getPackageName());
        return re != 0 ? re : ctx.getApplicationInfo().icon;
    }

    private String postChannelId() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? CONV_CHANNEL_ID : CHANNEL_ID;
    }

    /**
     * Channels exist only from Android O; below that, the channel id passed to the builder is not
     * used by the system.
     */
    private void ensureChannel(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mgr != null) {
                NotificationChannel ch = new NotificationChannel(CHANNEL_ID,
                        sChannelName, NotificationManager.IMPORTANCE_HIGH);
                ch.enableVibration(true);
                // The pattern waits 0 ms, vibrates 250 ms, pauses 250 ms, then vibrates another
                // 250 ms.
                ch.setVibrationPattern(new long[]{0, 250, 250, 250});
                ch.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
                ch.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, null);
                mgr.createNotificationChannel(ch);
            }
        }
    }

    private void ensureConversationChannel(Context ctx) {
        // Conversation channels need Android R; postChannelId applies the same version check, so
        // the two stay in step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
        NotificationManager mgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mgr == null) return;

        NotificationChannel ch = new NotificationChannel(CONV_CHANNEL_ID, sChannelName,
                NotificationManager.IMPORTANCE_HIGH);
        // The first argument is the parent channel and the second is the conversation id, matching
        // SHORTCUT_ID.
        ch.setConversationId(CHANNEL_ID, SHORTCUT_ID);
        ch.enableVibration(true);
        ch.setVibrationPattern(new long[]{0, 250, 250, 250});
        ch.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
        ch.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, null);
        mgr.createNotificationChannel(ch);
    }

    // ── Émission vers JS ──

    static void emitReply(String text) {
        // The reply is dropped silently when no module was ever created, when the React instance
        // is inactive, or when the text is null.
        ReactApplicationContext ctx = sReactContext;
        if (ctx == null || !ctx.hasActiveReactInstance() || text == null) return;
        try {
            ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(EVENT_REPLY, text);
        } catch (Exception ignored) {}
    }

    /**
     * For example, at a density of 2.75, 12 dp rounds to 33 px.
     */
    private static int dp(Context ctx, int dp) {
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }

    /**
     * One queued chat line. The timestamp is taken when the message is queued and is passed to
     * MessagingStyle.
     */
    private static final class Msg {
        final String sender;
        final String text;
        final long ts;
        Msg(String sender, String text, long ts) {
            this.sender = sender;
            this.text = text;
            this.ts = ts;
        }
    }
}
