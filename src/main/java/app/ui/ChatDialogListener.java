/*
 * Handles the positive click of two dialogs on the hub screen, picked by kind. Kind 0 builds a
 * chat group from a typed name and the ticked friends. Kind 1 forwards an existing message to a
 * group or friend chosen from one combined list. Each constructor fixes kind and packs its own
 * arguments into the shared source and payload fields, which onClick casts back for that kind.
 * Group creation runs on a new thread through GroupCreateTask and reports through
 * ChatGroupResultCallback, while forwarding goes through NearMessaging and then reloads
 * conversations.
 */
package app.ui;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import app.nearby.NearMessaging;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ChatDialogListener implements DialogInterface.OnClickListener {

   public final int kind;
   /**
    * Holds the name EditText for kind 0 and the group list for kind 1; payload likewise holds the
    * checked array or the message.
    */
   public final Object source;
   public final List friends;
   public final NearHubScreen host;
   public final Object payload;

   public ChatDialogListener(EditText nameInput, List friends, NearHubScreen host, boolean[] checked) {
      kind = 0;
      this.source = nameInput;
      this.friends = friends;
      this.host = host;
      this.payload = checked;
   }

   public ChatDialogListener(ArrayList friends, List groups, NearHubScreen host, NearMessage message) {
      kind = 1;
      this.friends = friends;
      this.source = groups;
      this.host = host;
      this.payload = message;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch(this.kind) {
         case 0: {
            EditText nameInput = (EditText)this.source;
            List friends = this.friends;
            NearHubScreen host = this.host;
            boolean[] checked = (boolean[])this.payload;
            Intrinsics.checkNotNullParameter(nameInput, "$nameInput");
            Intrinsics.checkNotNullParameter(friends, "$friends");
            Intrinsics.checkNotNullParameter(host, "this$0");
            Intrinsics.checkNotNullParameter(checked, "$checked");
            Editable text = nameInput.getText();
            String groupName;
            if(text != null) {
               groupName = StringsKt.trim(text.toString()).toString();
            } else {
               groupName = null;
            }

            if(groupName == null) {
               groupName = "";
            }

            // Keeps friends whose box is ticked, reading checked by the same position, so checked
            // needs at least as many entries as friends or the lookup throws.
            ArrayList selected = new ArrayList();
            Iterator iterator = friends.iterator();

            for(int index = 0; iterator.hasNext(); ++index) {
               Object item = iterator.next();
               if(index < 0) {
                  CollectionsKt.throwIndexOverflow();
                  throw null;
               }

               NearFriend friend = (NearFriend)item;
               if(checked[index]) {
                  selected.add(item);
               }
            }

            ArrayList memberIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(selected, 10));

            for(Object member : (Iterable)selected) {
               String userId = ((NearFriend)member).userId;
               memberIds.add(userId);
            }

            // A non-blank name and at least two selected friends are both required; for example,
            // one ticked friend shows the toast below and nothing is sent.
            if(!StringsKt.isBlank(groupName) && memberIds.size() >= 2) {
               ChatGroupResultCallback callback = new ChatGroupResultCallback(host);
               NearStore store = host.store;
               Intrinsics.checkNotNullParameter(store, "store");
               // Trims whitespace and then trailing slashes. A blank setting becomes empty and is
               // reported as a failure through the callback, without starting any thread.
               String apiUrl = StringsKt.trimEnd(StringsKt.trim(store.getApiUrl()).toString(), '/');
               if(apiUrl.length() == 0) {
                  callback.deliver(new ActionResult(false, "URL manquante", 0, 4, null), (String)null);
               } else {
                  kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, new GroupCreateTask(store, memberIds, groupName, apiUrl, callback));
               }
            } else {
               host.toast("Nom + 2 amis minimum");
            }
            break;
         }
         default: {
            List friends = this.friends;
            List groups = (List)this.source;
            NearHubScreen host = this.host;
            NearMessage message = (NearMessage)this.payload;
            Intrinsics.checkNotNullParameter(friends, "$friends");
            Intrinsics.checkNotNullParameter(groups, "$groups");
            Intrinsics.checkNotNullParameter(host, "this$0");
            Intrinsics.checkNotNullParameter(message, "$msg");
            String target;
            // which indexes the groups first, then the friends at which - groups.size(), as DialogClickListener lists them.
            if(which >= groups.size()) {
               target = ((NearFriend)friends.get(which - groups.size())).userId;
            } else {
               target = "group:" + ((NearGroup)groups.get(which)).id;
            }

            String peerName = NearHubScreen.currentPeerName;
            String sender = host.senderName(message, peerName != null ? peerName : "");
            String messageKind = message.kind;
            // Non-text messages are re-sent as media only while their local file still exists;
            // otherwise, and for text, only message.text is sent below.
            if(!Intrinsics.areEqual(messageKind, "text")) {
               String localPath = message.mediaLocalPath;
               if(localPath != null && !StringsKt.isBlank(localPath)) {
                  Intrinsics.checkNotNull(localPath);
                  if((new File(localPath)).isFile()) {
                     AppCompatActivity activity = host.activity;
                     NearStore store = host.store;
                     String mime = message.mime;
                     // With no stored type, audio falls back to audio/mp4 and every other kind to
                     // a generic binary type.
                     if(mime == null) {
                        if(Intrinsics.areEqual(messageKind, "audio")) {
                           mime = "audio/mp4";
                        } else {
                           mime = "application/octet-stream";
                        }
                     }

                     String fileName = message.fileName;
                     // The stored file name wins; otherwise the last path segment of the local
                     // file is used.
                     String displayName = fileName == null ? (new File(localPath)).getName() : fileName;
                     Intrinsics.checkNotNull(displayName);
                     NearMessaging.sendMediaMessage(activity, store, target, localPath, mime, displayName, message.kind, message.text, (NearMessage)null, sender, new CardBuilder(host, 11));
                     return;
                  }
               }
            }

            // The prefix added above marks group targets and is stripped again to get the group
            // id; any other target is a user id for a direct message.
            boolean toGroup = StringsKt.startsWith(target, "group:", false);
            NearStore store = host.store;
            AppCompatActivity activity = host.activity;
            if(toGroup) {
               NearMessaging.sendGroupMessage(store, StringsKt.removePrefix(target, "group:"), message.text, (NearMessage)null, sender);
               NearMessaging.loadConversations(activity, store, new CardBuilder(host, 12));
            } else {
               NearMessaging.createOutgoingMessage(store, target, message.text, (NearMessage)null, sender);
               NearMessaging.loadConversations(activity, store, new CardBuilder(host, 13));
            }
         }
      }

   }
}
