/*
 * A list adapter base that draws each item as text and narrows the shown items to those whose
 * text, or any space-separated word of it, starts with a typed prefix, ignoring case. The first
 * filter run copies items into originalValues. From then on, add and clear change that master
 * copy, and each published result replaces items with a new filtered list. Reads and writes of the
 * master copy share one lock. Being abstract, it leaves getCount, getItemId and getView to
 * subclasses.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterableListAdapter<T> extends BaseAdapter
        implements Filterable {

    /**
     * Null until the first filter run; after that, the full unfiltered list that each filter
     * starts from.
     */
    public ArrayList<T> originalValues;
    /**
     * The list currently shown; each published filter result replaces it.
     */
    public List<T> items;
    /**
     * When true, add and clear redraw at once; notifyDataSetChanged sets it back to true.
     */
    public boolean notifyOnChange = true;
    public ArrayFilter filter;
    /**
     * Guards copying and changing originalValues, since performFiltering runs on the Filter's
     * worker thread while add and clear run on the caller's thread.
     */
    public final Object lock = new Object();
    public LayoutInflater inflater;
    /**
     * Id of the TextView inside each row; 0 means the whole row layout is the TextView.
     */
    public int fieldId = 0;
    public int resourceId;
    /**
     * Adds the specified object at the end of the array.
     *
     * @param object The object to add at the end of the array.
     */
    public void add( T object )
    {
        synchronized ( lock )
        {
            // Before any filter run there is no master copy, so the item goes straight into items.
            if ( originalValues != null )
            {
                originalValues.add( object );
            }
            else
            {
                items.add( object );
            }
        }
        if ( notifyOnChange )
            notifyDataSetChanged();
    }

    /**
     * Remove all elements from the list.
     */
    public void clear()
    {
        synchronized ( lock )
        {
            // As in add, once filtering has started only the master copy is emptied, and items
            // keeps its last filtered contents until the next filter run.
            if ( originalValues != null )
            {
                originalValues.clear();
            }
            else
            {
                items.clear();
            }
        }
        if ( notifyOnChange )
            notifyDataSetChanged();
    }

    public FilterableListAdapter( Context context, int textViewResourceId, List<T> list )
    {
        // Passes the given id as the row layout and 0 as fieldId, so each row is treated as a
        // single TextView.
        initialize( context, textViewResourceId, 0, list );
    }

    @Override
    public View getDropDownView( int position, View convertView, ViewGroup parent )
    {
        return createViewFromResource( position, convertView, parent, resourceId );
    }

    @Override
    public T getItem( int position )
    {
        throw null;
    }


    @Override
    public Filter getFilter()
    {
        // Created lazily once and reused, so successive calls share one filter.
        if ( filter == null )
        {
            filter = new ArrayFilter();
        }
        return filter;
    }


    /**
     * Reuses convertView when one is given, otherwise inflates the layout without attaching it. It
     * then finds the TextView and fills it with the item's text.
     */
    public final View createViewFromResource( int position, View convertView, ViewGroup parent,
                                         int resource )
    {
        View view;
        TextView text;

        if ( convertView == null )
        {
            view = inflater.inflate( resource, parent, false );
        }
        else
        {
            view = convertView;
        }

        try
        {
            if ( fieldId == 0 )
            {
                // If no custom field is assigned, assume the whole resource is a TextView
                text = ( TextView ) view;
            }
            else
            {
                // Otherwise, find the TextView field within the layout
                text = ( TextView ) view.findViewById( fieldId );
            }
        }
        catch ( ClassCastException e )
        {
            // A row that is not a TextView, or a fieldId view of another type, fails the cast and
            // is rethrown as IllegalStateException.
            Utils.logByLevel( "e", "ArrayAdapter", "You must supply a resource ID for a TextView" );
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e );
        }

        T item = getItem( position );
        // CharSequence items are set as they are, keeping any styling; other items show their
        // toString.
        if ( item instanceof CharSequence )
        {
            text.setText( ( CharSequence ) item );
        }
        else
        {
            text.setText( item.toString() );
        }

        return view;
    }

    public final void initialize( Context context, int resource, int textViewResourceId, List<T> objects )
    {
        inflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        resourceId = resource;
        this.items = objects;
        fieldId = textViewResourceId;
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
        notifyOnChange = true;
    }

    public class ArrayFilter extends Filter
    {
        @Override
        public FilterResults performFiltering( CharSequence prefix )
        {
            FilterResults results = new FilterResults();

            // The first run copies items under the lock; later runs reuse this copy, so filtering
            // always starts from the full list rather than a previous result.
            if ( originalValues == null )
            {
                synchronized ( lock )
                {
                    originalValues = new ArrayList<T>( items );
                }
            }

            // A null or empty prefix returns a copy of the whole master list.
            if ( prefix == null || prefix.length() == 0 )
            {
                ArrayList<T> list;
                synchronized ( lock )
                {
                    list = new ArrayList<T>( originalValues );
                }
                results.values = list;
                results.count = list.size();
            }
            else
            {
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<T> values;
                synchronized ( lock )
                {
                    values = new ArrayList<T>( originalValues );
                }

                final int count = values.size();
                final ArrayList<T> newValues = new ArrayList<T>();

                for ( int i = 0; i < count; i++ )
                {
                    final T value = values.get( i );
                    final String valueText = value.toString().toLowerCase();

                    // First match against the whole, non-splitted value
                    if ( valueText.startsWith( prefixString ) )
                    {
                        newValues.add( value );
                    }
                    else
                    {
                        // Example: prefix "sk" misses "blue sky" as a whole, but the split gives
                        // "blue" and "sky", and "sky" matches, so the item is kept once.
                        final String[] words = valueText.split( " " );
                        final int wordCount = words.length;

                        // Start at index 0, in case valueText starts with space(s)
                        for ( int k = 0; k < wordCount; k++ )
                        {
                            if ( words[ k ].startsWith( prefixString ) )
                            {
                                newValues.add( value );
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        public void publishResults( CharSequence prefix, FilterResults results )
        {
            // noinspection unchecked
            items = (List<T>) results.values;
            // A non-empty result redraws the list; an empty one marks the data set invalid.
            if ( results.count > 0 )
            {
                notifyDataSetChanged();
            }
            else
            {
                notifyDataSetInvalidated();
            }
        }
    }
}
