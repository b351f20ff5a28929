/*
 * Lists the host's own events together with counts of who is going, interested or not going.
 * onCreateView scans the "EventData" table and requests the host profile, and both answers come
 * back to finishedDatabaseQuery. For each scanned row whose event id starts with the host's
 * cognito id, it pulls the full event item. Each arriving event is appended, the list is re-sorted
 * and the adapter shows it. Clicking a row clears the host viewing flag once the profile has
 * loaded and opens the event page with the event and cognito ids.
 */
package com.caldenor.everlink.frontend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.caldenor.everlink.AppConstants;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DatabaseCaller;
import com.caldenor.everlink.backend.DatabaseQueryType;
import com.caldenor.everlink.backend.DbEventItem;
import com.caldenor.everlink.backend.DbProfileItem;
import com.caldenor.everlink.backend.DynamoDbTalker;
import com.caldenor.everlink.backend.TableScan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Fragment for host insights tab
 */

public class InsightsFragment extends Fragment implements DatabaseCaller {

    /**
     * Null until a profile result with the host's cognito id arrives.
     */
    DbProfileItem hostProfile;
    /**
     * The adapter is given this same list object, so changes made in addEventToList appear in the
     * rows.
     */
    List<DbEventItem> myEventsList;
    String hostCognitoId;

    private MyHomePageListViewAdapter myEventsListAdapter;
    private ListView myEventsListView;

    private DynamoDbTalker dynamoTalk;

    public InsightsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View returnView = inflater.inflate(R.layout.fragment_insights, container, false);
        myEventsListView = (ListView)returnView.findViewById(android.R.id.list);

        AWSMobileClient.initializeMobileClientIfNecessary(getContext());
        hostCognitoId = AWSMobileClient.defaultMobileClient().getIdentityManager().getCredentialsProvider().getCachedIdentityId();

        // Starts empty and is filled one event at a time as event results come back.
        myEventsList = new ArrayList<DbEventItem>();

        dynamoTalk = new DynamoDbTalker(getContext());
        // Both requests are asynchronous. finishedDatabaseQuery handles each result type on its
        // own.
        dynamoTalk.getItemsFromTable(this, "EventData").execute();
        dynamoTalk.pullItem(this, hostCognitoId, AppConstants.PROFILE_DATA, DbProfileItem.class).execute();

        myEventsListAdapter = new MyHomePageListViewAdapter(getActivity(), myEventsList);
        myEventsListView.setAdapter(myEventsListAdapter);
        myEventsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * Opens the event in host view that was clicked
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The profile flag is saved only if the profile has already loaded.
                if(hostProfile != null) {
                    hostProfile.setIsViewingAsHost(false);
                    dynamoTalk.pushItem(hostProfile);
                }

                Intent eventPageIntent = new Intent(getContext(), EventPageActivity.class);
                // The position indexes myEventsList, the same sorted list the adapter draws from.
                eventPageIntent.putExtra("eventId", myEventsList.get(position).getEventId());
                eventPageIntent.putExtra("cognitoId", hostCognitoId);
                startActivity(eventPageIntent);
            }
        });

        return returnView;
    }

    /**
     * Called on finished database call
     * @param result profile, table scan or event returned by the query
     */
    @Override
    public void finishedDatabaseQuery(DatabaseQueryType result) {
        if(result instanceof DbProfileItem) {
            DbProfileItem resultProfile = (DbProfileItem)result;

            if(resultProfile.getCognitoId().equals(hostCognitoId)) {
                this.hostProfile = resultProfile;
            }
        }
        else if(result instanceof TableScan) {
            // The scan returns raw attribute maps, and only eventId is read from them. N rows
            // owned by the host lead to N further pulls and N later DbEventItem callbacks.
            List<Map<String, AttributeValue>> items = ((TableScan)result).getScanResult().getItems();

            for(Map<String, AttributeValue> map: items) {
                String eventId = map.get("eventId").getS();
                if(getCognitoIdFromEventId(eventId).equals(hostCognitoId)) {
                    dynamoTalk.pullItem(this, eventId, 0, DbEventItem.class).execute();
                }
            }
        }
        else if(result instanceof DbEventItem) {
            DbEventItem resultEvent = (DbEventItem)result;

            // Events are checked for ownership again when they arrive, using the same id prefix
            // test as the scan.
            if(getCognitoIdFromEventId(resultEvent.getEventId()).equals(hostCognitoId)) {
                addEventToList(resultEvent);
            }
        }
    }

    /**
     * Gets the cognito ID from the event ID string
     * @param eventID event ID
     * @return the part of the event ID before "=event="
     */
    private String getCognitoIdFromEventId(String eventID) {
        // Removes the first "=event=" and everything after it, so "abc=event=42" gives "abc". An
        // id without the marker is returned whole.
        String cognitoIdRegex = "=event=.*";
        return eventID.replaceFirst(cognitoIdRegex, "");
    }

    /**
     * Adds the DB event item to the list
     * @param eventItem event item to add to list
     */
    private void addEventToList(DbEventItem eventItem) {
        // Re-sorted after every add using DbEventItem's natural ordering, which Collections.sort
        // requires it to provide.
        myEventsList.add(eventItem);
        Collections.sort(myEventsList);

        myEventsListAdapter.mList = myEventsList;
        // mList already refers to the same list, so the notify is what makes the list view redraw.
        myEventsListAdapter.notifyDataSetChanged();
    }

    /**
     * Holds a row's child views, found once at inflation and kept as the row view's tag.
     */
    class CompleteListViewHolder
    {
        public View baseView;
        public ImageView eventPictureImageView;
        public TextView eventListCostTextView;
        public RelativeLayout eventPictureRelativeLayout;
        public TextView eventListHeaderTextView;
        public TextView eventGoingTextView;
        public TextView hostNameTextView;
        public TextView eventTimeAndDateTextView;

        public CompleteListViewHolder (View base)
        {
            this.baseView = base;
            eventListCostTextView = (TextView) base.findViewById(R.id.eventListCostView);
            eventPictureRelativeLayout = (RelativeLayout) base.findViewById(R.id.eventListImageRelativeLayout);

            eventListHeaderTextView = (TextView) base.findViewById(R.id.eventListHeaderText);
            eventGoingTextView = (TextView) base.findViewById(R.id.eventListGoingTextView);
            hostNameTextView = (TextView) base.findViewById(R.id.eventListEventHostName);
            eventTimeAndDateTextView = (TextView) base.findViewById(R.id.eventListEventTime);
            eventPictureImageView = (ImageView) base.findViewById(R.id.eventListEventImage);
        }
    }

    class MyHomePageListViewAdapter extends BaseAdapter implements ListAdapter
    {
        private Activity mContext;
        private List<DbEventItem> mList;
        private LayoutInflater mLayoutInflater = null;

        public MyHomePageListViewAdapter (Activity context, List<DbEventItem> list)
        {
            this.mContext = context;
            this.mList = list;

            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int pos) {
            return mList.get(pos);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            CompleteListViewHolder viewHolder;

            // Inflates only when there is no recycled view. Otherwise the holder stored in the
            // recycled view's tag is reused.
            if(v == null) {
                LayoutInflater inflator = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflator.inflate(R.layout.event_list_view_element, null);
                viewHolder = new CompleteListViewHolder(v);
                v.setTag(viewHolder);
            }
            else
            {
                viewHolder = (CompleteListViewHolder) v.getTag();
            }

            DbEventItem currentEvent = myEventsList.get(position);
            viewHolder.eventListHeaderTextView.setVisibility(View.VISIBLE);
            viewHolder.eventListHeaderTextView.setText(currentEvent.getEventName());
            // Views are given different content than their ids suggest: the host-name view shows
            // the going count (3 entries give "3 going"), the time view shows interested and
            // not-going counts on two lines, and the going view shows the time and date.
            viewHolder.hostNameTextView.setText(currentEvent.getGoingList().size() + " going");
            viewHolder.eventTimeAndDateTextView.setPadding(5,-10,5,5);
            viewHolder.eventTimeAndDateTextView.setText(currentEvent.getInterestedList().size() + " interested" + "\n" + currentEvent.getNotGoingList().size() + " not going");
            viewHolder.eventGoingTextView.setText(currentEvent.getEventTime() + " " + currentEvent.getEventDate());

            // The picture area is hidden on every row of this list.
            viewHolder.eventPictureRelativeLayout.setVisibility(View.GONE);

            return v;
        }
    }
}
