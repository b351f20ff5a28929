/*
 * Shows all events as a date-sorted list with day headers and pictures, and fills the drawer
 * header with the user's name and email. Loading is a chain of asynchronous queries that all
 * report back to finishedDatabaseQuery. A scan of the EventData table yields event ids, each id is
 * pulled as a full event, and each event is inserted into eventsArray, which is then sorted again.
 * An event with a picture URI then triggers an image download that is stored in eventImageMap.
 * headerInfo records, for each event, the day to show above its row; the adapter reads both maps
 * when drawing rows, and pulling down restarts the activity to reload everything.
 */
package com.caldenor.everlink.frontend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.AmazonS3Item;
import com.caldenor.everlink.backend.AmazonS3Talker;
import com.caldenor.everlink.backend.DatabaseCaller;
import com.caldenor.everlink.backend.DatabaseQueryType;
import com.caldenor.everlink.backend.DbEventItem;
import com.caldenor.everlink.backend.DbProfileItem;
import com.caldenor.everlink.backend.DynamoDbTalker;
import com.caldenor.everlink.backend.TableScan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventListActivity extends AppCompatActivity implements DatabaseCaller {

    private DynamoDbTalker dynamoTalk;
    DrawerWorker drawer;
    ListView eventListView;
    private EventListAdapter eventsListAdapter;
    private List<DbEventItem> eventsArray;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Maps each event to the day shown above its row, or to null when the row continues the
     * previous row's day. Entries are rewritten each time an event is added.
     */
    private Map<DbEventItem, Date> headerInfo = new HashMap<>();
    CognitoCachingCredentialsProvider credentialsProvider;
    String cognitoId;
    /**
     * Parses an event's date alone; the result becomes the header date.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyy");
    /**
     * Parses an event's date string and time string joined with no separator; the sort compares
     * the resulting instants.
     */
    private final static SimpleDateFormat datetimeFormat = new SimpleDateFormat("MM/dd/yyyyhh:mm a");
    /**
     * Formats header text as abbreviated weekday, abbreviated month name and day of month.
     */
    private final static SimpleDateFormat weekDayInMonthFormat = new SimpleDateFormat("E, MMM dd");

    //map of event id to image
    Map<String, Bitmap> eventImageMap = new HashMap<>();

    /**
     * Query type passed along with the profile pull for the drawer header.
     */
    private static final int PROFILE_DATA = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);

        //added drawer worker logic
        drawer = new DrawerWorker((DrawerLayout)findViewById(R.id.drawer_layout),(Toolbar)findViewById(R.id.toolbar),this);

        eventListView = (ListView)findViewById(android.R.id.list);
        AWSMobileClient.initializeMobileClientIfNecessary(getApplicationContext());
        credentialsProvider =
                AWSMobileClient.defaultMobileClient()
                        .getIdentityManager()
                        .getCredentialsProvider();
        dynamoTalk = new DynamoDbTalker(getApplicationContext());
        cognitoId = credentialsProvider.getCachedIdentityId();
        // Fetch user data to show in drawer
        if (cognitoId != null) {
            // Without a cached identity the drawer header stays unfilled, but events still load.
            dynamoTalk.pullItem(this, cognitoId, PROFILE_DATA, DbProfileItem.class).execute();
        }
        // Starts the chain: the scan comes back as a TableScan and fans out into one pull per
        // event.
        dynamoTalk.getItemsFromTable(this, "EventData").execute();
        eventsArray = new ArrayList<>();
        //initialize adapter
        eventsListAdapter   = new EventListAdapter(this, eventsArray);
        eventListView.setAdapter(eventsListAdapter);
        eventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EventListActivity.this, EventPageActivity.class);
                // Reads eventsArray at click time, so it indexes the latest sorted list that
                // addEventToList installed.
                intent.putExtra("eventId", eventsArray.get(position).getEventId());
                intent.putExtra("cognitoId", cognitoId);
                startActivity(intent);

            }
        });
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
// Setup refresh listener which reloads the activity
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Restart this activity without animation to reload the data
                Intent intent = getIntent();
                // Called both before finish and before startActivity to suppress the closing and
                // opening transitions, so the reload looks in place.
                overridePendingTransition( 0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition( 0, 0);
                startActivity(intent);
                // Clears the refresh spinner on this finishing instance.
                swipeContainer.setRefreshing(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Handle Back Press for Drawer
        if (drawer.isDrawerOpen()) drawer.closeDrawer();
        else super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_page, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finishedDatabaseQuery(DatabaseQueryType result) {
        // Each result is routed by its runtime class, since profile, scan, event and image queries
        // all share this callback.
        if (result instanceof TableScan) {
            getEventItems((TableScan)result);
        } else if (result instanceof DbEventItem) { // Assume that this is for event/s
            addEventToList((DbEventItem)result);
            DbEventItem event = (DbEventItem)result;
            String eventPicURI = event.getEventPicURI();
            // Events without a picture URI get no entry in eventImageMap, so their rows show no
            // image.
            if (eventPicURI != null)
                AmazonS3Talker.getInstance().pullImage(this, event.getEventId(), eventPicURI).execute();
        } else if (result instanceof DbProfileItem) { // Assume that this is for user data
            // Setup the drawer
            TextView drawerName = (TextView)findViewById(R.id.drawer_username_text_view);
            drawerName.setText(((DbProfileItem)result).getFirstName() + " " + ((DbProfileItem)result).getLastName());
            TextView drawerEmail = (TextView)findViewById(R.id.drawer_user_email_text_view);
            drawerEmail.setText(((DbProfileItem)result).getEmailAddress());
        } else if (result instanceof AmazonS3Item) {
            //update hashmap
            String imageEventId = ((AmazonS3Item) result).getCognitoId();
            Bitmap bm= BitmapFactory.decodeStream(((AmazonS3Item) result).getStream());
            eventImageMap.put(imageEventId, bm);
            // Redraws the visible rows so the new picture appears.
            eventsListAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Appends the event, sorts a copy by date and time, replaces eventsArray with that copy, then
     * rebuilds the header entries from the first event to the last and hands the list to the
     * adapter. A comparison where either side fails to parse returns 0, treating the pair as
     * equal.
     */
    private void addEventToList(DbEventItem eventItem) {
        eventsArray.add(eventItem);
        //sort here
        DbEventItem[] primitiveEventArray = eventsArray.toArray(new DbEventItem[eventsArray.size()]);
        Arrays.sort(primitiveEventArray, new Comparator<DbEventItem>() {
            @Override
            public int compare(DbEventItem lhs, DbEventItem rhs) {
                int result = 0;
                try {
                    Date lhsDateTime = datetimeFormat.parse(lhs.getEventDate() + lhs.getEventTime());
                    Date rhsDateTime = datetimeFormat.parse(rhs.getEventDate() + rhs.getEventTime());
                    result = lhsDateTime.compareTo(rhsDateTime);
                } catch (ParseException pe) {

                }
                return result;
            }
        });
        // eventsArray becomes a new list. getCount reads mList while getView reads eventsArray, so
        // mList is pointed at this list below.
        eventsArray = new ArrayList<>(Arrays.asList(primitiveEventArray));
        // A parse failure ends the header pass at that event; later events keep whatever entries
        // earlier passes gave them.
        try {
            // Put the date into hashmap
            headerInfo.put(eventsArray.get(0), dateFormat.parse(eventsArray.get(0).getEventDate()));

            for (int i = 1; i < eventsArray.size(); ++i) {
                DbEventItem currentEvent = eventsArray.get(i);
                String currentEventDate = currentEvent.getEventDate();

                DbEventItem previousEvent = eventsArray.get(i - 1);
                String previousEventDate = previousEvent.getEventDate();

                // Example: sorted events A and B share a date and C has the next one. A gets its
                // parsed date, B gets null and C gets its date, giving two headers.
                if (!previousEventDate.equals(currentEventDate)) {
                    headerInfo.put(currentEvent, dateFormat.parse(currentEventDate));
                } else {
                    headerInfo.put(currentEvent, null);
                }
            }
        } catch (ParseException pe) {

        }
        eventsListAdapter.mList=eventsArray;
        eventsListAdapter.notifyDataSetChanged();
    }

    /**
     * Uses only the eventId string attribute of each scanned row and pulls the full event
     * separately. Each pull ends in addEventToList through finishedDatabaseQuery.
     */
    private void getEventItems(TableScan result) {
        List<Map<String, AttributeValue>> items = result.getScanResult().getItems();
        for (Map<String, AttributeValue> item : items) {
            String eventId = item.get("eventId").getS();
            dynamoTalk.pullItem(this, eventId, 0, DbEventItem.class).execute();
        }
    }

    /**
     * Holds a row's subviews, stored as the row view's tag, so recycled rows skip repeated
     * findViewById lookups.
     */
    class  CompleteListViewHolder {
        public TextView headerText;
        public View baseView;
        public LinearLayout headerView;
        public TextView eventGoingTextView;
        public TextView hostNameTextView;
        public TextView eventTimeAndDateTextView;
        public ImageView eventPictureImageView;
        public TextView eventCostView;
        public CompleteListViewHolder(View base){
            headerText = (TextView) base.findViewById(R.id.eventListHeaderText);
            headerView = (LinearLayout) base.findViewById(R.id.eventListHeader);
            this.baseView = base;
            eventGoingTextView = (TextView) base.findViewById(R.id.eventListGoingTextView);
            hostNameTextView = (TextView) base.findViewById(R.id.eventListEventHostName);
            eventTimeAndDateTextView = (TextView) base.findViewById(R.id.eventListEventTime);
            eventPictureImageView = (ImageView) base.findViewById(R.id.eventListEventImage);
            eventCostView = (TextView) base.findViewById(R.id.eventListCostView);
        }
    }

    /**
     * Counts and returns items from mList, while rows draw from the activity's eventsArray,
     * headerInfo and eventImageMap.
     */
    class EventListAdapter extends BaseAdapter implements ListAdapter {
        private LayoutInflater mLayoutInflater = null;
        private Activity mContext = null;
        private List<DbEventItem> mList = null;


        public EventListAdapter(Activity context, List<DbEventItem> list) {
            this.mContext   = context;
            this.mList      = list;
            this.mLayoutInflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return this.mList.size();
        }

        @Override
        public Object getItem(int pos) {
            return mList.get(pos);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so an event's id changes whenever a newly added event sorts
            // in ahead of it.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView; //if using a recycled view

            CompleteListViewHolder viewHolder;
            if (convertView == null) {
                // A new row is inflated only when there is no recycled view to reuse.
                v = this.mLayoutInflater.inflate(R.layout.event_list_view_element, null);
                viewHolder = new CompleteListViewHolder(v);
                v.setTag(viewHolder);
            } else { // we have the base to work with
                viewHolder = (CompleteListViewHolder)v.getTag();
            }

            DbEventItem currentEvent = eventsArray.get(position);

            //all logic to check, if first item of a day (i.e header has to go here, hashmap lookup

            Date date = headerInfo.get(currentEvent);
            // Every row sets the header visibility in both branches, since a recycled row may
            // still show the previous event's header.
            if (date != null) {

                viewHolder.headerText.setText(weekDayInMonthFormat.format(date));
                viewHolder.headerView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.headerView.setVisibility(View.GONE);
            }

            viewHolder.eventTimeAndDateTextView.setText(currentEvent.getEventTime());
            viewHolder.hostNameTextView.setText(currentEvent.getEventName());
            // An event with no loaded picture gives null here, which clears any image left in a
            // recycled row.
            viewHolder.eventPictureImageView.setImageBitmap(eventImageMap.get(currentEvent.getEventId()));
            // Shows the size of the going list; a list of three entries reads "3 Going".
            viewHolder.eventGoingTextView.setText(currentEvent.getGoingList().size() + " Going");
            viewHolder.eventCostView.setText("$"+ currentEvent.getEventCost());



            return v;
        }
    }
}
