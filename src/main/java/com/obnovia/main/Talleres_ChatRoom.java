/*
 * Runs a chat screen whose messages sync with a Realtime Database node chosen by the order id from
 * the launching intent. onCreate resolves the user's name and a push token, builds the database
 * and Storage references, and attaches a value listener that refills the shared messages list on
 * each change and posts a scroll and refresh. Picking a gallery image stores its URI for the next
 * send. Tapping send either uploads that image and writes a message carrying its download URL, or
 * writes a text-only message and notifies the order's workshop. The inner adapter renders the
 * shared list and lets authors delete their own messages by key.
 */
package com.obnovia.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.obnovia.R;
import com.obnovia.structures.obnovia.ST_ChatMessage;
import com.obnovia.utils.BackEnd.HTTP_Sync;
import com.obnovia.utils.FCM.FireMessage;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;

/**
 * Chat screen for one order. Messages live under the database node "obnovia/<order_id>" and each
 * carries either text, an uploaded image URL, or both.
 */
public class Talleres_ChatRoom extends AppCompatActivity implements View.OnClickListener
{
    public ImageView addImageButton;
    public ImageView sendButton;
    public EditText messageInput;
    /**
     * Built in onCreate only after order_id is read, so onClick depends on onCreate having run
     * first.
     */
    public DatabaseReference chatReference;
    public FirebaseDatabase database;
    public FirebaseAuth auth;
    public FirebaseUser currentUser;
    /**
     * Replaced by the intent extra in onCreate; getStringExtra returns null when the extra is
     * absent, and string concatenation then yields the path "obnovia/null".
     */
    public String order_id = "";
    public String user_id = "";


    /**
     * Set up to three times: by findUser in onCreate, then by the intent's "token" extra or a
     * workshop lookup, and again before each text-only send.
     */
    public String fcmToken = "";

    /**
     * Shared by reference with the adapter: the listener clears and refills this same object, so
     * assigning a new list here would leave the adapter showing the old one.
     */
    public ArrayList<ST_ChatMessage> messages = new ArrayList<>();

    public RecyclerView messagesView;
    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Sent with the gallery pick intent and matched in onActivityResult to recognise that result.
     */
    public static final int RESULT_GALLERY = 0; // kind of identification
    public FirebaseStorage storage;
    public StorageReference storageReference;
    public Uri imageUri;
    public ImageView imagePreview;   // show preview of image uploades
    /**
     * Empty means no image is pending; onClick tests this string, not imageUri, to choose the
     * upload branch, and the upload success handler resets both.
     */
    public String imageUriString = "";
    public FrameLayout imageFrame;
    public String user_name = "";

    @Override
    public void attachBaseContext(Context newBase) {

        // Wraps the base context with the device's default language code before any resources
        // load, so this screen's strings follow that locale.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, Locale.getDefault().getLanguage()));

    }

    /**
     * Posting defers the work to the main looper after the current callback returns. It scrolls to
     * index getItemCount(), one past the last row (with 5 messages, position 5), then refreshes
     * the whole adapter because the listener replaces every element at once.
     */
    public final void scrollToLatest()
    {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            public void run() {

                messagesView.smoothScrollToPosition(adapter.getItemCount());
               adapter.notifyDataSetChanged();
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick normally returns no data, so the null check skips it; resultCode itself
        // is never tested.
        if (requestCode == RESULT_GALLERY && data != null)
        {
            imageUri = data.getData();
            Log.d("obnovia", "URI of image is : "+imageUri);
            Picasso.get().load(imageUri).into(imagePreview);
            // onClick reads this string copy to learn that an image is waiting to be sent.
            imageUriString = imageUri.toString();

            scrollToLatest();
            imageFrame.setVisibility(FrameLayout.VISIBLE);
            imageFrame.setBackground(AppCompatResources.getDrawable(this, R.drawable.rounded_corner));

            // Slides the frame up from one frame height below into place; a 200 px frame starts at
            // y offset 200 and ends at 0 over 500 ms, and setFillAfter keeps that end position.
            TranslateAnimation slideIn = new TranslateAnimation(0,0,imageFrame.getHeight(),0);
            slideIn.setDuration(500);
            slideIn.setFillAfter(true);
            imageFrame.startAnimation(slideIn);


        }
    }

    @Override
    public void onClick(View v)
    {
        // Both listeners registered in onCreate arrive here; the clicked view's id decides between
        // opening the gallery and sending.
        switch(v.getId())
        {
            case R.id.Add_Image:
                Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, RESULT_GALLERY); //RESULT_GALLERY is the identification.
                break;
            case R.id.Send_Message:
                // A random UUID name keeps uploads from overwriting each other; the reference is
                // built on every send, even text-only ones where it goes unused.
                final StorageReference imageRef = storageReference.child("images/" + UUID.randomUUID().toString());
                // A pending image takes priority: any typed text rides along in the image message,
                // and the text-only branch with its push notification does not run.
                if (!imageUriString.equals(""))
                {
                    StorageTask < UploadTask.TaskSnapshot > uploadTask = imageRef.putFile(imageUri);
                    // The preview is hidden as soon as the upload starts, before its outcome is
                    // known.
                    imageFrame.setBackgroundColor(getResources().getColor(R.color.color_transparente));
                    imageFrame.setVisibility(FrameLayout.GONE);
                    // Chains the upload into a download-URL request; a failed upload rethrows its
                    // exception, so the chained task fails and the success listener never fires.
                    uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                        @Override
                        public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception
                        {
                            if (!task.isSuccessful())
                            {
                                throw task.getException();
                            }
                            return imageRef.getDownloadUrl();
                        }
                    }).addOnSuccessListener(new OnSuccessListener < Uri > () {
                        @Override
                        public void onSuccess(Uri downloadUri)
                        {
                            Log.d("DownloadURL ", downloadUri.toString());
                            Log.d("obnovia","Image Uploaded");
                            ST_ChatMessage cM = new ST_ChatMessage();
                            cM.UserID = auth.getUid();
                            // The text is read when the upload finishes, not when send was tapped,
                            // so edits made during the upload are what get stored.
                            cM.MessageText = messageInput.getText().toString();
                            // Stored as Date.toString(), the form the adapter later parses back
                            // with the pattern "EE MMM dd HH:mm:ss z yyyy".
                            cM.Time = String.valueOf(Calendar.getInstance().getTime());
                            cM.Name = user_name;
                            cM.imageUrl = downloadUri.toString();
                            // Get a new write key.
                            cM.MessageKey = chatReference.push().getKey();
                            // Write the new chat message's data dynamically
                            chatReference.child(cM.MessageKey).setValue(cM);
                            // The pending image is cleared only here, after success; if the upload
                            // fails the URI and string stay set, so the next send retries the same
                            // image.
                            addImageButton.setImageResource(R.drawable.ic_add_a_photo_black);
                            messageInput.setText("");
                            imageUri = null;
                            imageUriString = "";
                            imagePreview.setImageDrawable(null);
                        }
                    });
                } else if (!messageInput.getText().toString().equals(""))
                {
                    ST_ChatMessage cM = new ST_ChatMessage();
                    cM.UserID = auth.getUid();
                    cM.MessageText = messageInput.getText().toString();
                    cM.Time = String.valueOf(Calendar.getInstance().getTime());
                    cM.Name = user_name;
                    cM.imageUrl = "";
                    // Get a new write key.
                    cM.MessageKey = chatReference.push().getKey();
                    // Write the new chat message's data dynamically
                    chatReference.child(cM.MessageKey).setValue(cM);
                    addImageButton.setImageResource(R.drawable.ic_add_a_photo_black);
                    messageInput.setText("");


                    // Lookup and send errors are caught and printed, so the message already
                    // written above stays in the chat even if notifying fails.
                    try {

                        String titulo = "Taller: " + user_name;
                         Log.i("obnovia",  "titulo: " + titulo);
                        // This replaces whatever token onCreate resolved with a fresh lookup of the
                        // order's workshop just before each send.
                        fcmToken = HTTP_Sync.findWorkShopToken(order_id);
                        // The message is built from the title, the text, the order id, the token
                        // and the "chatRoom" tag, then sent to that same token.
                        FireMessage m = new FireMessage(
                                titulo,
                                cM.MessageText,
                                order_id,
                                fcmToken,
                                "chatRoom");
                        m.sendToToken(fcmToken);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                scrollToLatest();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Make sure the toolbar exists in the activity and is not null
        if (toolbar != null)
        {
            toolbar.setTitle(R.string.toolbar_subtitle_chat);
        }

        // This name is stamped into the Name field of every message sent from here.
        user_name = commonFunctions.getPersonName(Talleres_ChatRoom.this);
        // user_id keeps its initial empty string here, as nothing in this class assigns it; the
        // token found is replaced below whenever an intent is present.
        fcmToken = HTTP_Sync.findUser(user_id);

        addImageButton = (ImageView) findViewById(R.id.Add_Image);
        sendButton = (ImageView) findViewById(R.id.Send_Message);
        messageInput = (EditText) findViewById(R.id.NewMessage);
        imagePreview = (ImageView) findViewById(R.id.addImage);
        imageFrame = (FrameLayout) findViewById(R.id.frameImage);

        // Failures are printed and setup continues, but database would then stay null and the
        // getReference call below would throw.
        try
        {
            // Initialize Auth
            auth = FirebaseAuth.getInstance();
            currentUser = auth.getCurrentUser();

            //initialize the database
            database = FirebaseDatabase.getInstance();

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getIntent() != null)
        {
            // order_id picks the chat node. The listener below and the delete button both build
            // the same "obnovia/" + order_id path.
            order_id = getIntent().getStringExtra("order_id");
            // A token passed by the caller is used as given; otherwise it is looked up from the
            // order id.
            if(getIntent().hasExtra("token"))
            {
                fcmToken = getIntent().getStringExtra("token");
            }
            else
            {
                fcmToken = HTTP_Sync.findWorkShopToken(order_id);
            }
        }

        chatReference = database.getReference("obnovia" + "/" + order_id);

        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();


        addImageButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // The listener fires with the current contents and again after every change, including
        // this screen's own writes and deletes, so sending and deleting refresh the list through
        // here. Children arrive in key order, and push keys sort by creation time, so the list is
        // chronological.
        chatReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                messages.clear();
                for (DataSnapshot messageSnapshot: dataSnapshot.getChildren())
                {
                    // Fields map onto ST_ChatMessage by name; a child that maps to null is still
                    // added, and the adapter skips such entries.
                    ST_ChatMessage message = messageSnapshot.getValue(ST_ChatMessage.class);
                    messages.add(message);
                }
                scrollToLatest();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        messagesView = (RecyclerView) findViewById(R.id.RecyclerViewMessages);
        messagesView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        messagesView.setLayoutManager(layoutManager);
        // The activity's list and auth instance are handed over, so the adapter reads the same
        // list the listener refills.
        adapter = new MessageAdapter(messages, auth);
        messagesView.setAdapter(adapter);
    }


    // Manage how the array and the design will be connected
    public class MessageAdapter extends RecyclerView.Adapter <MessageAdapter.MessageViewHolder>
    {
        /**
         * The same list object as the activity's messages field, not a copy.
         */
        public ArrayList<ST_ChatMessage> messages;
        public FirebaseAuth auth;

        // Provide a suitable constructor (depends on the kind of dataset)
        public MessageAdapter(ArrayList<ST_ChatMessage> messages, FirebaseAuth auth ) {
            this.messages = messages;
            this.auth = auth;
        }

        @NonNull
        @Override
        public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            //LayoutInflater = responsible for retrieving the layout we hold
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chats_row_layout, parent, false);
            // instance we are returning is the MessageViewHolder
            MessageViewHolder holder = new MessageViewHolder(view);
            return holder;
        }
        @Override
        public void onBindViewHolder(@NonNull MessageViewHolder holder, int position)
        {
            try
            {
                ST_ChatMessage message = messages.get(position);
                if (message != null)
                {
                    // Reset first because holders are recycled; without it a row reused from one
                    // of the user's own messages would keep its delete button.
                    holder.deleteButton.setVisibility(View.INVISIBLE);
                    // Names are cut to at most 25 characters: a 30-character name shows its first
                    // 25, a 10-character one shows whole.
                    holder.nameView.setText(message.Name.substring(0, message.Name.length() <= 25 ? message.Name.length() : 25));
                    holder.titleView.setText(message.MessageText);
                    // Empty for text-only messages; clearing the drawable keeps a recycled row
                    // from showing another message's image.
                    if(!message.imageUrl.equals(""))
                    {
                        Picasso.get().load(message.imageUrl).into(holder.imageView);
                    }
                    else
                    {
                        holder.imageView.setImageDrawable(null);
                    }
                    // Kept on the holder so the delete listener built in its constructor removes
                    // the message this row shows now, not the one it first bound.
                    holder.messageKey = message.MessageKey;
                    holder.userId = message.UserID;
                    // This is the way to check if the authenticated user ID
                    // Matches the same that the author user ID
                    if (auth.getUid().equals(message.UserID)) {
                        // Shows the delete button
                        holder.deleteButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.nameView.setTextColor(getResources().getColor(R.color.orange_color));
                    }


                    // The display formatter uses the device locale in UTC, while the parser uses
                    // Locale.US so the English day and month names from Date.toString() parse on
                    // any device language. A time stored as 14:30 in zone GMT+02:00 shows as 12:30
                    // UTC.
                    TimeZone time = TimeZone.getTimeZone("UTC");
                    SimpleDateFormat tout = new SimpleDateFormat("EE MMM dd HH:mm:ss z yyyy", Locale.getDefault());
                    tout.setTimeZone(time);
                    SimpleDateFormat parser = new SimpleDateFormat("EE MMM dd HH:mm:ss z yyyy", Locale.US);
                    // A time not written in that form is shown as stored.
                    Date sent = parser.parse(message.Time, new ParsePosition(0));
                    String output = sent != null ? tout.format(sent) : message.Time;

                    holder.timeView.setText(output);

                }
            }
            catch (Exception e)
            {
                // Any exception, such as a null Name or imageUrl, leaves the row partly bound
                // instead of crashing the list.
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // Reads the shared list directly, so its size is whatever the listener last loaded.
            return messages.size();
        }

        // Provide a reference to the views for each data item

        public class MessageViewHolder extends RecyclerView.ViewHolder
        {
            public TextView titleView;
            public TextView nameView;
            public TextView timeView;
            public ImageView deleteButton;
            public ImageView imageView;
            /**
             * Set on each bind; null until the holder is first bound.
             */
            public String messageKey;
            public String userId;



            public MessageViewHolder(View messageView)
            {
                super(messageView);
                titleView = (TextView) messageView.findViewById(R.id.MsgTitle);
                nameView = (TextView) messageView.findViewById(R.id.first_name);
                timeView = (TextView) messageView.findViewById(R.id.display_time);
                deleteButton = (ImageView) messageView.findViewById(R.id.deleteButton);
                imageView = (ImageView) messageView.findViewById(R.id.display_image);
                //This listener is for the button to delete the entry
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        FirebaseDatabase db = FirebaseDatabase.getInstance();
                        // Writing null removes the child; the value listener then fires and the
                        // list is rebuilt without it. Only authors reach this, since the button is
                        // shown just on their own messages.
                        db.getReference("obnovia" + "/" + order_id).child(messageKey).setValue(null);
                        Toast_Dynamic.successMessage(v.getContext(), "Mensaje eliminado!");
                    }
                });
            }
        }

    }

}
