/*
 * Shows the pictures listed in MainColoring.Imgid as a three-column grid of 120-pixel-high images,
 * one per array entry. Tapping an image passes its position to MainColoring.SetActiveImage and
 * finishes the activity. onDestroy then clears the shared MainColoring.AlreadyTouched flag.
 */
package syvifen.car.coloring;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * The picture chooser that Color5 starts: a grid of the pictures in MainColoring.Imgid.
 */
public class new_picture extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        // The layout id 0 is never inflated, because getView is overridden and builds every cell
        // itself.
        grid.setAdapter(new ArrayAdapter<Integer>(this, 0, MainColoring.Imgid)
        {
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // convertView is ignored, so each call makes a new ImageView.
                ImageView img = new ImageView(new_picture.this);
                img.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, 120));
                img.setImageResource(MainColoring.Imgid[position]);
                return img;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // The grid position and the Imgid index are the same, so position 2 selects the
                // third picture.
                MainColoring.SetActiveImage(position);
                finish();
            }
        });
        setContentView(grid);
    }

    // However the chooser closes, by a choice or by Back, Color5 can open it again.
    @Override
    protected void onDestroy()
    {
        MainColoring.AlreadyTouched = false;
        super.onDestroy();
    }
}
