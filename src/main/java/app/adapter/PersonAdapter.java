package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylerex.peopleinspace.R;

import java.util.List;

/**
 * Shows one name per row; the list is held as passed, so changing it later changes what the
 * adapter reports.
 */
public class PersonAdapter extends BaseAdapter {

    //layout to be present inside of each list cell
    private final int layoutId;

    private final List<String> names;

    //context to inflate layouts
    private final Context context;

    /**
     * Creates adapter for rendering every item from people list
     * @param context       context used to inflate rows
     * @param names         List of names to be rendered
     */
    public PersonAdapter(Context context, List<String> names) {
        this.names = names;
        this.context = context;

        //list_row_person is 1 row of list holding the name label
        this.layoutId = R.layout.list_row_person;
    }


    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws for a position outside the list, as any List.get would.
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //inflating layout for 1list's cell with the use of
        //context and parent
        //and placing name od a person in position in the label
        //inside of the layout and return it

        View row = LayoutInflater.from(this.context)
                .inflate(layoutId, parent, false);

        TextView txtLabel = row.findViewById(R.id.list_row_label);
        // Relies on list_row_person containing a TextView with id list_row_label, or this throws a
        // NullPointerException.
        txtLabel.setText(names.get(position));
        return row;
    }
}
