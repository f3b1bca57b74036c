/*
 * Binds calendar events to list rows, recycling each row's inflated views through a holder stored
 * as the row's tag. Click listeners are attached once per inflated row and read the row's current
 * event from tags refreshed on every bind, so a recycled row acts on the event it now shows. The
 * edit button opens the event in the system calendar. A row click repaints the month grid through
 * Util.drawBorder with the cell chosen when the adapter was built. An empty description, location
 * or reminder set hides the matching view.
 */
package com.oblafen.mycalendar;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

public class CustomAdapter extends ArrayAdapter<CalendarEvent> {
    private ArrayList<CalendarEvent> items;
    /**
     * Grid cell passed to Util.drawBorder on every row click; it stays fixed for the adapter's
     * lifetime.
     */
    int selectedRow,selectedColumn;
    Context context;

    public CustomAdapter(Context context, int selectedRow, int selectedColumn, ArrayList<CalendarEvent> items)
    {
        super(context, 0, items);
        this.selectedRow = selectedRow;
        this.selectedColumn = selectedColumn;
        this.items = items;
        this.context=context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        // Views are inflated and listeners attached only for a new row; a recycled row reuses both
        // and only has its data rebound below.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.calendaritem, null);
            holder = new ViewHolder();
            holder.title =  convertView.findViewById(R.id.titleTv);
            holder.description =  convertView.findViewById(R.id.descriptionTv);
            holder.place =  convertView.findViewById(R.id.placeTv);
            holder.date = convertView.findViewById(R.id.dateTv);
            holder.editbtn = convertView.findViewById(R.id.editBtn);
            holder.remindertv =  convertView.findViewById(R.id.reminderTv);

            /****************   Edit Button onclick   **************************************/

            holder.editbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Reads the event from the button tag instead of capturing it, because the
                    // same button is rebound to other events as rows recycle.
                    CalendarEvent event = (CalendarEvent) v.getTag();
                    Intent intent;

                    // A single event opens by its ID; a recurring one (with an RRULE) opens the
                    // calendar at this occurrence's start time instead. The event ID must be a
                    // numeric string or parseLong throws.
                    if (event.getRRULE() == null)
                    {
                        long eventID = Long.parseLong(event.getEventId());
                        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
                        intent = new Intent(Intent.ACTION_VIEW).setData(uri);

                    }else
                    {
                        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
                        builder.appendPath("time");
                        ContentUris.appendId(builder, event.getStarttime());
                        intent = new Intent(Intent.ACTION_VIEW).setData(builder.build());
                    }
                    context.startActivity(intent);
                }
            });
/******************************************************************************************/
            /****************   Row onclick   **************************************/

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The row's tag is the holder set below, and that holder's event is replaced
                    // on each bind.
                    ViewHolder vh =(ViewHolder) v.getTag();
                    Util.getDayOfYear(vh.calendarEvent.getStarttime());

                    Util.drawBorder(selectedRow,selectedColumn,context);
                }
            });

            /******************************************************************************************/
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        CalendarEvent calendarEvent = getItem(position);

        // Refreshing both tags here keeps the two click listeners pointed at the event at this
        // position.
        holder.calendarEvent = calendarEvent;
        holder.editbtn.setTag(calendarEvent);
        holder.title.setText(calendarEvent.getEventTitle().trim());
        Linkify.addLinks(holder.title,Linkify.ALL);
        // Description and location must be non-null; an empty string hides the view so it takes no
        // space.
        if (calendarEvent.getDesc().equals(""))
        {
            holder.description.setVisibility(View.GONE);
        }
        else
        {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(calendarEvent.getDesc().trim());
            Linkify.addLinks(holder.description,Linkify.ALL);
        }
        if (calendarEvent.getLocation().equals(""))
        {
            holder.place.setVisibility(View.GONE);
        }
        else
        {
            holder.place.setVisibility(View.VISIBLE);
            Linkify.addLinks(holder.place, Linkify.MAP_ADDRESSES);
            // Matching the whole location as one link makes its URL the scheme plus the full text,
            // i.e. geo:0,0?q= followed by the trimmed location.
            final Pattern pattern = Pattern.compile(".*", Pattern.DOTALL);
            holder.place.setText(calendarEvent.getLocation().trim());
            String scheme = "geo:0,0?q=";

            Linkify.addLinks(holder.place, pattern, scheme);
        }

        if (holder.calendarEvent.getReminders().size() > 0)
        {
            holder.remindertv.setVisibility(View.VISIBLE);
            // Each reminder adds one line with its minutes and method. Every entry starts with a
            // newline and the result is trimmed, so two reminders yield two lines while setLines
            // reserves three.
            int lineNumber=  holder.calendarEvent.getReminders().size();
            String str="";
            for (Map.Entry<Integer, String> entry : holder.calendarEvent.getReminders().entrySet())
            {
                Integer key = entry.getKey();
                String value =  entry.getValue();
                str +="\n"+ "reminder by " + value + "  " + key + " minuts before";

            }
            holder.remindertv.setText(str.trim());
            holder.remindertv.setLines(lineNumber + 1);
        } else
        {
            holder.remindertv.setVisibility(View.GONE);
        }

        // Only the start supplies the date. The kk pattern gives hours 1 to 24, so an event from
        // 09:05 to 10:30 shows the date, two spaces, then 09:05-10:30, and midnight prints as 24.
        SimpleDateFormat sdf= new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat sdf2= new SimpleDateFormat("kk:mm");

        Date date = new Date(calendarEvent.getStarttime());
        Date date1 = new Date(calendarEvent.getEndtime());
        String time = sdf2.format(date) + "-" + sdf2.format(date1);
        holder.date.setText(sdf.format(date) + "  " + time);


        return convertView;
    }

    /**
     * Caches a row's views plus the event currently bound to it, for use by the row click
     * listener.
     */
    private class ViewHolder
    {
        CalendarEvent calendarEvent;
        TextView title,description,place,date,remindertv;
        ImageButton editbtn;

    }
}
