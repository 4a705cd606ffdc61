/*
 * Shows reminders as a vertical list of sections, one per entry in items, where each entry's view
 * type (99 to 103) picks which of five reminder lists that section displays: current, today,
 * tomorrow, future or reminded-and-ended. onCreateViewHolder builds a complete RecordingItemView
 * for the type, with its title, count and an inner ReminderAdapter on a VerticalGridView. A long
 * press on a row opens a popup; choosing delete leads to a confirm dialog that removes the entry
 * from the same list object the caller passed in, deletes it from AppDatabase in a BackgroundTask,
 * cancels its alarm and then notifies the RemovalListener. A click is acted on only in the current
 * section, where it starts RemainderTVActivity for that channel.
 */
package io.nn.lpop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.moon.tools.player.R;
import com.ixsalin.iptv.android.activities.RemainderTVActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.BaseFakeModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannelModelforsc;
import com.ixsalin.iptv.android.models.ViewWrapper;
import com.ixsalin.iptv.android.services.MyIntentService;

import java.util.ArrayList;
import java.util.List;

public class RecordingMultiAdapter  extends RecyclerView.Adapter{

    public int limit=150;
    /**
     * Forwarded unchanged as the "connectionInfoModel" extra when a current reminder is played.
     */
    public ConnectionInfoModel connectionInfo;
    /**
     * Decides the number of sections and, through each element's getViewType, what each section
     * shows.
     */
    public ArrayList<BaseFakeModel> items;
    public static final String TAG = "RecordingMultiAdapter";
    /**
     * These are the caller's list objects, not copies, so a confirmed delete in any section also
     * removes the entry from the list the caller holds.
     */
    public List<LiveChannelModelforsc> tomorrowList, todayList, futureList, remindedList,currentList;
    public Context context;
    /**
     * Notified after each confirmed delete; may be null, which confirmDelete checks before calling
     * it.
     */
    public RemovalListener listener;
    /**
     * Measured once, from the default display, when the adapter is constructed.
     */
    public int screenWidth,screenHeight;

    public RecordingMultiAdapter(ConnectionInfoModel connectionInfo,
                                 ArrayList<BaseFakeModel> items,
                                 List<LiveChannelModelforsc> remindedList,
                                 List<LiveChannelModelforsc> futureList,
                                 List<LiveChannelModelforsc> todayList,
                                 List<LiveChannelModelforsc> tomorrowList,
                                 List<LiveChannelModelforsc> currentList,
                                 Context context,
                                 RemovalListener listener
    ) {
        this.connectionInfo = connectionInfo;
        this.items = items;
        this.remindedList = remindedList;
        this.futureList = futureList;
        this.todayList = todayList;
        this.tomorrowList = tomorrowList;
        this.currentList = currentList;
        this.context = context;
        this.listener = listener;
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here, before any section is built.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        System.out.println("window height" + screenHeight);
        screenWidth = displayMetrics.widthPixels;
    }



    /**
     * One section row; everything it shows is chosen and filled in its constructor, so later bind
     * calls do not change it.
     */
    public class RecordingItemView  extends FrameLayout {

        public LinearLayout container;
        public TextView titleView, countView,emptyView;
        public VerticalGridView gridView;
        public ReminderAdapter adapter;
        public PopupWindow popupWindow;
        /**
         * Position of the row last reported by the grid's child-selected callback; starts at 0.
         */
        public int selectedPosition;



        /**
         * type 99 is current, 100 today, 101 tomorrow, 102 future and 103 reminded; any other
         * value matches no case, so nothing is inflated and every view field stays null.
         */
        public RecordingItemView(final RecordingMultiAdapter parentAdapter, @NonNull final Context context, int type) {
            super(context);
            switch (type)
            {
                case 99:
                    View.inflate(context, R.layout.layoutrecording, this);
                    container = findViewById(R.id.rcldashvoardvideos);
                    titleView= findViewById(R.id.txtfreelable);
                    countView= findViewById(R.id.txthowmuch);
                    gridView= findViewById(R.id.recyclerView);
                    emptyView=findViewById(R.id.text_no_data);
                    // The count is the list size joined directly to the reminders string, e.g. a
                    // size of 3 gives "3" followed by that string's text, with no space added
                    // here.
                    countView.setText(currentList.size()+RecordingMultiAdapter.this.context.getResources().getString(R.string.reminders));
                    titleView.setText(RecordingMultiAdapter.this.context.getResources().getString(R.string.currently_running_reminder));
                    // getCurrentList returns the same currentList field; an empty list shows the
                    // no-data message in place of the grid.
                    if (getCurrentList(RecordingMultiAdapter.this) != null && !getCurrentList(RecordingMultiAdapter.this).isEmpty()) {
                        emptyView.setVisibility(GONE);
                        gridView.setVisibility(VISIBLE);
                        // The listener reads the adapter field when the long press happens, by
                        // which time the assignment on this line has completed.
                        adapter = new ReminderAdapter(RecordingMultiAdapter.this.context, getCurrentList(RecordingMultiAdapter.this), new ReminderAdapter.OnItemActionListener() {
                            @Override
                            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                                // Of the five sections, only this one acts on a click, playing the
                                // reminder at the clicked position.
                                playChannel(getCurrentList(RecordingMultiAdapter.this), holder,position);
                            }

                            @Override
                            public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
                                View view = holder.itemView;
                                if (view != null)
                                    showPopupMenu(view, getCurrentList(RecordingMultiAdapter.this), position, adapter);
                            }
                        });
                        // Keeps selectedPosition in step with D-pad or focus selection in the
                        // grid.
                        gridView.setOnChildViewHolderSelectedListener(new ChildSelectedListener() {
                            @Override
                            public void onChildSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                                super.onChildSelected(parent, child, position, subposition);
                                selectedPosition = position;
                            }
                        });

                        // The inner rows are laid out by a plain vertical LinearLayoutManager set
                        // on the grid.
                        gridView.setLayoutManager(new LinearLayoutManager(RecordingMultiAdapter.this.context));
                        gridView.setAdapter(adapter);
                    } else {
                        emptyView.setVisibility(VISIBLE);
                        emptyView.setText(RecordingMultiAdapter.this.context.getResources().getString(R.string.no_reminder_found_for_current));
                        gridView.setVisibility(GONE);
                    }
                    break;
                case 100:
                    View.inflate(context, R.layout.layoutrecording, this);
                    container = findViewById(R.id.rcldashvoardvideos);
                    titleView= findViewById(R.id.txtfreelable);
                    countView= findViewById(R.id.txthowmuch);
                    gridView= findViewById(R.id.recyclerView);
                    emptyView=findViewById(R.id.text_no_data);
                    countView.setText(todayList.size()+RecordingMultiAdapter.this.context.getResources().getString(R.string.reminders));
                    // Unlike the other sections, the title is a fixed English string rather than a
                    // string resource.
                    titleView.setText("Today");
                    if (todayList != null && !todayList.isEmpty()) {
                        emptyView.setVisibility(GONE);
                        gridView.setVisibility(VISIBLE);
                        adapter = new ReminderAdapter(RecordingMultiAdapter.this.context, todayList, new ReminderAdapter.OnItemActionListener() {
                            // Clicks are ignored here; only a long press, through the popup, acts
                            // on a today reminder.
                            @Override
                            public void onItemClick(RecyclerView.ViewHolder holder, int position) {

                            }

                            @Override
                            public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
                                View view = holder.itemView;
                                if (view != null)
                                    showPopupMenu(view, todayList, position, adapter);
                            }
                        });
                        gridView.setOnChildViewHolderSelectedListener(new ChildSelectedListener() {
                            @Override
                            public void onChildSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                                super.onChildSelected(parent, child, position, subposition);
                                selectedPosition = position;
                            }
                        });

                        gridView.setLayoutManager(new LinearLayoutManager(RecordingMultiAdapter.this.context));
                        gridView.setAdapter(adapter);
                    } else {
                        emptyView.setVisibility(VISIBLE);
                        emptyView.setText(RecordingMultiAdapter.this.context.getResources().getString(R.string.no_reminder_found_for_today));
                        gridView.setVisibility(GONE);
                    }
                    break;
                    case 101:
                        // This case never looks up container, so that field stays null for
                        // tomorrow sections.
                        View.inflate(context, R.layout.layoutrecording, this);
                        titleView= findViewById(R.id.txtfreelable);
                        countView= findViewById(R.id.txthowmuch);
                        // The count is set before the grid is looked up; the order of these
                        // lookups does not affect the result.
                        countView.setText(tomorrowList.size()+RecordingMultiAdapter.this.context.getResources().getString(R.string.reminders));
                        gridView= findViewById(R.id.recyclerView);
                        titleView.setText(R.string.tomorrow);
                        emptyView=findViewById(R.id.text_no_data);
                        if (tomorrowList != null && !tomorrowList.isEmpty()) {
                            emptyView.setVisibility(GONE);
                            gridView.setVisibility(VISIBLE);
                            adapter = new ReminderAdapter(RecordingMultiAdapter.this.context, tomorrowList, new ReminderAdapter.OnItemActionListener() {
                                @Override
                                public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                                }

                                @Override
                                public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
                                    View view = holder.itemView;
                                    if (view != null)
                                        showPopupMenu(view, tomorrowList, position, adapter);
                                }
                            });
                            gridView.setOnChildViewHolderSelectedListener(new ChildSelectedListener() {
                                @Override
                                public void onChildSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                                    super.onChildSelected(parent, child, position, subposition);
                                    selectedPosition = position;
                                }
                            });
                            gridView.setLayoutManager(new LinearLayoutManager(RecordingMultiAdapter.this.context));
                            gridView.setAdapter(adapter);
                        } else {
                            emptyView.setVisibility(VISIBLE);
                            gridView.setVisibility(GONE);
                            emptyView.setText(R.string.no_reminder_found_for_tomorrow);
                        }
                        break;
                case 102:
                    View.inflate(context, R.layout.layoutrecording, this);
                    titleView= findViewById(R.id.txtfreelable);
                    countView= findViewById(R.id.txthowmuch);
                    gridView= findViewById(R.id.recyclerView);
                    emptyView=findViewById(R.id.text_no_data);
                    // Unlike the other sections, title and count are set only when the list has
                    // items, and an empty future list hides the grid, title and count without
                    // writing any no-data message.
                    if (futureList != null && !futureList.isEmpty()) {
                        countView.setText(futureList.size()+RecordingMultiAdapter.this.context.getResources().getString(R.string.reminders));
                        titleView.setText("Future");
                        emptyView.setVisibility(GONE);
                        // Deleting the last future reminder empties the grid but does not switch
                        // to the hidden state, because that choice is made only here at
                        // construction.
                        adapter = new ReminderAdapter(RecordingMultiAdapter.this.context, futureList, new ReminderAdapter.OnItemActionListener() {
                            @Override
                            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                            }

                            @Override
                            public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
                                View view = holder.itemView;
                                if (view != null)
                                    showPopupMenu(view, futureList, position, adapter);
                            }
                        });
                        gridView.setOnChildViewHolderSelectedListener(new ChildSelectedListener() {
                            @Override
                            public void onChildSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                                super.onChildSelected(parent, child, position, subposition);
                                selectedPosition = position;
                            }
                        });
                        gridView.setLayoutManager(new LinearLayoutManager(RecordingMultiAdapter.this.context));
                        gridView.setAdapter(adapter);
                    } else {
                        gridView.setVisibility(GONE);
                        titleView.setVisibility(GONE);
                        countView.setVisibility(GONE);
                    }
                    break;
                case 103:
                    View.inflate(context, R.layout.layoutrecording, this);
                    // The reminded section uses the same layout and popup handling as today and
                    // tomorrow, with its own title and empty message.
                    titleView= findViewById(R.id.txtfreelable);
                    countView= findViewById(R.id.txthowmuch);
                    countView.setText(remindedList.size()+RecordingMultiAdapter.this.context.getResources().getString(R.string.reminders));
                    gridView= findViewById(R.id.recyclerView);
                    titleView.setText(R.string.reminded_and_ended);
                    emptyView=findViewById(R.id.text_no_data);
                    if (remindedList != null && !remindedList.isEmpty()) {
                        emptyView.setVisibility(GONE);
                        gridView.setVisibility(VISIBLE);
                        adapter = new ReminderAdapter(RecordingMultiAdapter.this.context, remindedList, new ReminderAdapter.OnItemActionListener() {
                            @Override
                            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                            }

                            @Override
                            public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
                                View view = holder.itemView;
                                if (view != null)
                                    showPopupMenu(view, remindedList, position, adapter);
                            }
                        });
                        gridView.setOnChildViewHolderSelectedListener(new ChildSelectedListener() {
                            @Override
                            public void onChildSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                                super.onChildSelected(parent, child, position, subposition);
                                selectedPosition = position;
                            }
                        });
                        gridView.setLayoutManager(new LinearLayoutManager(RecordingMultiAdapter.this.context));
                        gridView.setAdapter(adapter);
                    } else {
                        emptyView.setVisibility(VISIBLE);
                        emptyView.setText(R.string.no_reminder_found);
                        gridView.setVisibility(GONE);
                    }
                    break;
            }





        }

        /**
         * Only one popup per section view is open at a time, because any previous one is dismissed
         * before a new one is built. The options are delete and close; mList, position and adapter
         * are captured so a later delete acts on the row that was long-pressed.
         */
        public final void showPopupMenu(View anchor, List<LiveChannelModelforsc> mList, int position, ReminderAdapter adapter) {
            if (popupWindow != null) {
                popupWindow.dismiss();  // Close existing popup if open
            }

            // Inflate the popup layout
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.layout_popup, null);

            // Set up the RecyclerView in popup
            RecyclerView popupRecyclerView = popupView.findViewById(R.id.recycler_popup);
            popupRecyclerView.setLayoutManager(new LinearLayoutManager(context));

            // Create PopupWindow
            int width = (int) context.getResources().getDimension(R.dimen.popup_dialog_width);
            int height = LayoutParams.WRAP_CONTENT;

            // The fourth argument makes the popup focusable, so it takes key and D-pad input while
            // open.
            popupWindow = new PopupWindow(popupView, width, height, true);
            // Prepare options for the RecyclerView
            List<String> options = new ArrayList<>();
            options.add(context.getString(R.string.str_delete));
            options.add(context.getString(R.string.popup_close));

            // Create an adapter to handle the options
            PopupListAdapter popupListAdapter = new PopupListAdapter(context, options, new PopupListAdapter.ItemBinder() {
                @Override
                public void onBindItem(PopupListAdapter.PopupViewHolder holder, int optionPosition) {
                    // Handle item click in RecyclerView
                    if (options.get(optionPosition).equals(context.getString(R.string.str_delete))) {
                        // An empty message is passed, so the confirm dialog shows no
                        // reminder-specific text.
                        confirmDelete("", mList, position, adapter);
                    }
                    popupWindow.dismiss();
                }
            });

            popupRecyclerView.setAdapter(popupListAdapter);

            // Show the popup window
            if (popupWindow != null && anchor != null) {
                // The offsets move the popup from its default place below the anchor to start at
                // the anchor's horizontal middle and its top edge, e.g. a 400 by 100 row gives
                // offsets 200 and -100.
                popupWindow.showAsDropDown(anchor, anchor.getWidth() / 2, -anchor.getHeight());
            }
        }

        /**
         * Runs the deletion only when the user confirms; position must still index mList at that
         * moment, or mList.get throws IndexOutOfBoundsException.
         */
        public final void confirmDelete(String removeMsg, List<LiveChannelModelforsc> mList, int position, ReminderAdapter adapter) {
            ParentalPinDialog.showConfirmDialog(context, removeMsg, new DialogHelper.ConfirmCallback() {
                @Override
                public void onConfirm(Dialog dialog) {

                    // The entry is read before it is removed, so it can still be passed to
                    // removeReminder after the list no longer holds it.
                    LiveChannelModelforsc reminder = mList.get(position);
                    // With a null adapter the list and the screen are left as they are, but the
                    // database delete and the listener call still run.
                    if(adapter!=null) {
                        mList.remove(position);
                        // The whole inner list is refreshed, which also moves the rows that
                        // followed the removed one.
                        adapter.notifyDataSetChanged();
                    }
                    removeReminder(reminder);
                    // The listener is called after removeReminder returns, that is after
                    // task.execute() is called and not from onPostExecute.
                    if(listener!=null){
                        listener.onRemoved();
                    }
                }
            });

        }

        @SuppressLint("StaticFieldLeak")
        public final void removeReminder(final LiveChannelModelforsc item) {
            if (item != null) {
                BackgroundTask<Void, Void> task = new BackgroundTask<Void, Void>() {
                    @Override
                    public void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        // AlarmManager.cancel only removes alarms whose PendingIntent matches,
                        // which requires the same request code and an Intent equal under
                        // Intent.filterEquals, where extras are ignored; an alarm for this
                        // reminder must have been set with this service class and this uid.
                        Intent notificationIntent = new Intent(context, MyIntentService.class);

                        PendingIntent pendingToCancelScheduler = null;
                        // From Android 12 (API 31) a PendingIntent must state its mutability, so
                        // FLAG_MUTABLE is passed there and FLAG_UPDATE_CURRENT on older versions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            Log.e(TAG, "newNotification if....: ");
                            // The uid is cast to int for the request code; if getUid returns a
                            // long beyond int range, only its low 32 bits are kept, e.g.
                            // 4294967297 becomes 1.
                            pendingToCancelScheduler = PendingIntent.getBroadcast(context,(int) item.getUid(), notificationIntent, PendingIntent.FLAG_MUTABLE);
                        } else {
                            pendingToCancelScheduler = PendingIntent.getBroadcast(context, (int) item.getUid(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                        if (pendingToCancelScheduler != null) {
                            alarmManager.cancel(pendingToCancelScheduler);
                        }

                        Toast.makeText(context, "Reminder Removed Successfully", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public Void doInBackground(Void... voids) {
                        // The delete is keyed only by uid, so it is the stored uid, not list
                        // position, that decides which reminder row goes.
                        AppDatabase.getInstance(context).deleteReminder(item.getUid());
                        return null;
                    }
                };

                task.execute();
            }
        }

        /**
         * Builds the player Intent from the reminder at position, so position must be valid for
         * mlist; connectionInfo and the channel are sent as extras, so both must be types
         * Intent.putExtra accepts, such as Parcelable or Serializable.
         */
        public final void playChannel(List<LiveChannelModelforsc> mlist,
                                 RecyclerView.ViewHolder holder, int position) {

            LiveChannelModelforsc currentPlayingChannel = mlist.get(position);
            Intent intent = new Intent(context, RemainderTVActivity.class);
            intent.putExtra("connectionInfoModel", connectionInfo);
            // Fixed extras ask for all groups and full-screen live playback.
            intent.putExtra("currentlySelectedGroupName","all");
            intent.putExtra("media_type","live_fullscreen");
            intent.putExtra("currentPlayingChannel",currentPlayingChannel);
            context.startActivity(intent);

        }


    }

    /**
     * Plain accessor for currentList, used by the current section in place of reading the field
     * directly.
     */
    public static List<LiveChannelModelforsc> getCurrentList(RecordingMultiAdapter adapter) {
        return adapter.currentList;
    }


    /**
     * viewType is the value getItemViewType returned for the position, and the section is fully
     * built here, so a recycled holder keeps the list and title it was created with.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The section view is wrapped in ViewWrapper so it can be returned as a
        // RecyclerView.ViewHolder.
        return new ViewWrapper<>(new RecordingItemView(this, context, viewType));
    }

    /**
     * One section per element of items; the size is logged on every call.
     */
    @Override
    public int getItemCount() {
        Log.e(TAG, "getItemCount: "+items.size() );
        return items.size();
    }

    /**
     * Passes each element's own view type through, and only 99 to 103 build a section with
     * content.
     */
    @Override
    public int getItemViewType(int position) {
        Log.e(TAG, "getItemViewType:qqq "+items.get(position).getViewType());
        Log.e(TAG, "getItemViewType:aaa "+position);
        return items.get(position).getViewType();
    }

    /**
     * No binding is done here, so a holder shows whatever its constructor set, whatever
     * listPosition it is bound to.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int listPosition) {


        Log.e(TAG, "onBindViewHolder: listPosition"+listPosition );

        switch (holder.getItemViewType()) {
            case 99:

                break;
            case 333:
                break;
            default:

                break;
        }

    }
    /**
     * Implemented by the screen that owns the adapter; onRemoved takes no arguments, so it does
     * not say which reminder or list changed.
     */
    public interface RemovalListener{
        void onRemoved();
    }
}
