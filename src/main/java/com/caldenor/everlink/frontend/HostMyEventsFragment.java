/*
 * Lists the events hosted by the signed-in user, found by matching event ids against the user's
 * cached Cognito identity id. onCreateView starts two asynchronous queries, one pulling the host
 * profile and one scanning the "EventData" table. All results come back through
 * finishedDatabaseQuery, which dispatches on result type. A scan result leads to one pull per
 * matching event, each arriving event is added to a sorted list and triggers an image pull, and
 * each image is decoded into eventImageMap before the list is refreshed. The adapter renders from
 * the shared event list and the image map, and tapping a row opens that event's page.
 */
package com.caldenor.everlink.frontend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.caldenor.everlink.AppConstants;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.AmazonS3Item;
import com.caldenor.everlink.backend.AmazonS3Talker;
import com.caldenor.everlink.backend.DatabaseCaller;
import com.caldenor.everlink.backend.DatabaseQueryType;
import com.caldenor.everlink.backend.DbEventItem;
import com.caldenor.everlink.backend.DbProfileItem;
import com.caldenor.everlink.backend.DynamoDbTalker;
import com.caldenor.everlink.backend.TableScan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostMyEventsFragment extends Fragment implements View.OnClickListener, DatabaseCaller {
    private ListView myEventsListView;
    private MyHomePageListViewAdapter myEventsListAdapter;
    /**
     * Null until the profile pull returns; the row click checks for this before using it.
     */
    private DbProfileItem hostProfile;
    private String hostCognitoId;
    private ArrayList<DbEventItem> myEventsArray;
    private DynamoDbTalker dynamoTalk;
    /**
     * Maps event id to decoded picture. getView looks pictures up here, so rows have no image
     * until the matching S3 result arrives.
     */
    Map<String,Bitmap> eventImageMap = new HashMap<>();
    
    private Button createEventButton;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_host_events, container, false);

        myEventsListView = (ListView) view.findViewById(android.R.id.list);
        AWSMobileClient.initializeMobileClientIfNecessary(getContext());
        // If no identity id is cached, the profile is not requested. The table scan still runs,
        // but no event id can then match in getEventItems.
        hostCognitoId = AWSMobileClient.defaultMobileClient().getIdentityManager().getCredentialsProvider().getCachedIdentityId();
        dynamoTalk = new DynamoDbTalker(getContext());
        /* Pulls the host's profile */
        if (hostCognitoId != null) {
            dynamoTalk.pullItem(this, hostCognitoId, AppConstants.PROFILE_DATA, DbProfileItem.class).execute();
        }
        createEventButton = (Button) view.findViewById(R.id.hostEventFragmentCreateEventButton);
        createEventButton.setOnClickListener(this);
        dynamoTalk.getItemsFromTable(this, "EventData").execute();

        // Handling a DbEventItem result adds to this list and refreshes this adapter, so both must
        // exist before such a result is processed.
        myEventsArray = new ArrayList<>();
        myEventsListAdapter = new MyHomePageListViewAdapter(getActivity(), myEventsArray);
        myEventsListView.setAdapter(myEventsListAdapter);

        myEventsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Once hostProfile has arrived from the earlier pull, it is pushed with the
                // host-view flag cleared before the event page opens.
                if (hostProfile != null) {
                    hostProfile.setIsViewingAsHost(false);
                    dynamoTalk.pushItem(hostProfile);
                }
                Intent intent = new Intent(getContext(), EventPageActivity.class);
                // Position indexes the sorted myEventsArray, the same list the adapter displays,
                // so the tapped row and the event id agree.
                intent.putExtra("eventId", myEventsArray.get(position).getEventId());
                intent.putExtra("cognitoId", hostCognitoId);
                HostMyEventsFragment.this.startActivity(intent);
            }

        });
        return view;
    }

    @Override public void finishedDatabaseQuery(DatabaseQueryType result) {
        if (result instanceof DbProfileItem && ((DbProfileItem) result).getCognitoId().equals(hostCognitoId)) {
            hostProfile = (DbProfileItem) result;
        } else if (result instanceof TableScan) {
            getEventItems((TableScan) result);
        } else if (result instanceof DbEventItem) {
            DbEventItem event = (DbEventItem) result;
            String eventID = event.getEventId();

            // Each matching DbEventItem result adds one row; there is no duplicate check, so a
            // repeated result gives a repeated row.
            if (hostCognitoId.equals(getCognitoIdFromEventId(eventID))) {    // Only add events whose eventId is the host's cognitoId followed by "=event="
                addEventToList(event);

                String eventPicURI = event.getEventPicURI();
                if (eventPicURI != null) {
                    AmazonS3Talker.getInstance().pullImage(this, eventID, eventPicURI).execute();
                }
            }
        } else if (result instanceof AmazonS3Item) {
            // The image is stored under the id the S3 item reports; getView reads the map by event
            // id, so the two must match for the picture to appear.
            String imageEventId = ((AmazonS3Item) result).getCognitoId();
            eventImageMap.put(imageEventId, BitmapFactory.decodeStream(((AmazonS3Item) result).getStream()));
            myEventsListAdapter.notifyDataSetChanged();
        }
    }

    private String getCognitoIdFromEventId(String eventID) {
        // Removes everything from the first "=event=" to the end, so "abc=event=7" gives "abc". An
        // id without the marker comes back unchanged.
        String cognitoIdRegex = "=event=.*";
        return eventID.replaceFirst(cognitoIdRegex, "");
    }

    private void addEventToList(DbEventItem eventItem) {
        myEventsArray.add(eventItem);
        // Relies on DbEventItem being Comparable; display order, and so click position, follows
        // its compareTo.
        Collections.sort(myEventsArray);
        // Refreshes the Events ListView to display the new Event
        myEventsListAdapter.mList = myEventsArray;
        myEventsListAdapter.notifyDataSetChanged();
    }

    /* Takes the table scan and searches for events that have the hosts cognitoID
     * If a different cognitoID is found, the entry is ignored */
    private void getEventItems(TableScan result) {

        List<Map<String, AttributeValue>> items = result.getScanResult().getItems();
        for (Map<String, AttributeValue> map: items) {
            String eventId = map.get("eventId").getS();
            if (getCognitoIdFromEventId(eventId).equals(hostCognitoId)) {
                // Only the ids from the scan are used here; each full item is fetched separately
                // and comes back through finishedDatabaseQuery as a DbEventItem.
                dynamoTalk.pullItem(this, eventId, 0, DbEventItem.class).execute();
            }
        }
    }


    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hostEventFragmentCreateEventButton: {
                Intent intent = new Intent(getContext(), CreateEventActivity.class);
                startActivity(intent);
                // The host activity is finished after starting event creation, so Back does not
                // return to it.
                getActivity().finish();
                break;
            }
            default:
        }
    }

    class MyHomePageListViewAdapter extends BaseAdapter implements ListAdapter {
        private Activity mContext;
        private LayoutInflater mLayoutInflater = null;
        private List<DbEventItem> mList;

        public MyHomePageListViewAdapter(Activity context, List<DbEventItem> list) {
            mContext = context;
            mList = list;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override public int getCount() {
            return mList.size();
        }

        @Override public Object getItem(int pos) {
            return mList.get(pos);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            CompleteListViewHolder viewHolder;

            if (convertView == null) {
                // A new row is inflated only when there is no recycled view; its holder is stored
                // as the tag so recycled rows skip the findViewById lookups.
                convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.event_list_view_element, null);
                viewHolder = new CompleteListViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (CompleteListViewHolder) convertView.getTag();
            }

            final DbEventItem currentEvent = myEventsArray.get(position);

            /*
             * The myEvents ListView does not use a header for each element.
             * The header text view is set to gone.
             */
            viewHolder.eventListHeaderTextView.setVisibility(View.GONE);

            // A cost of exactly "0" shows "Free"; any other value is prefixed with a dollar sign,
            // so "15" shows "$15". getEventCost must not return null here.
            if(!currentEvent.getEventCost().equals("0")) {
                viewHolder.eventListCostTextView.setText("$" + currentEvent.getEventCost());
            }
            else {
                viewHolder.eventListCostTextView.setText("Free");
            }

            viewHolder.eventTimeAndDateTextView.setText(currentEvent.getEventTime() + "\n" + currentEvent.getEventDate());
            viewHolder.hostNameTextView.setText(currentEvent.getEventName());
            viewHolder.eventGoingTextView.setText(currentEvent.getGoingList().size() + " Going");
            // A missing image yields null, which clears the picture a recycled row may still show;
            // notifyDataSetChanged after an image decodes rebinds the row with the bitmap.
            viewHolder.eventPictureImageView.setImageBitmap(eventImageMap.get(currentEvent.getEventId()));

            return convertView;
        }
    }

    /**
     * Caches the child views of one event row so getView can bind data without repeated lookups;
     * hostNameTextView is filled with the event name.
     */
    class CompleteListViewHolder {
        public TextView eventListCostTextView;
        public TextView eventListHeaderTextView;
        public TextView eventGoingTextView;
        public TextView hostNameTextView;
        public TextView eventTimeAndDateTextView;
        public ImageView eventPictureImageView;
        public View baseView;

        public CompleteListViewHolder(View base) {
            baseView = base;
            eventListCostTextView = (TextView) base.findViewById(R.id.eventListCostView);
            eventListHeaderTextView = (TextView) base.findViewById(R.id.eventListHeaderText);
            eventGoingTextView = (TextView) base.findViewById(R.id.eventListGoingTextView);
            hostNameTextView = (TextView) base.findViewById(R.id.eventListEventHostName);
            eventTimeAndDateTextView = (TextView) base.findViewById(R.id.eventListEventTime);
            eventPictureImageView = (ImageView) base.findViewById(R.id.eventListEventImage);
        }
    }
}
