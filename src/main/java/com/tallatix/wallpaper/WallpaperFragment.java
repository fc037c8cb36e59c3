/*
 * Lets the user choose the lock screen wallpaper from a grid: the current home wallpaper, a
 * numbered series of bundled images, or a cropped picture of their own. onCreate starts a
 * background load that builds the item list and swaps it in on the UI thread. The adapter marks
 * the item whose id matches the stored wallpaper preference. Tapping a bundled item writes its
 * full image to wallpaper.png in the app's files directory on a background task, and tapping home
 * turns the custom wallpaper off. The floating button, for licensed users only, goes through the
 * image picker and crop screen, which write the same file. Each choice is recorded in
 * pref_lockscreen_wallpaper2 and pref_lockscreen_wallpaper_enable.
 */
package com.tallatix.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;
import com.tallatix.AppInfo;
import com.tallatix.MainActivity;
import com.tallatix.R;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.util.BitmapUtils;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WallpaperFragment extends Fragment
{
    private View rootView;
    /**
     * The hosting activity, captured in onCreate and used for preferences, resources and the
     * wallpaper manager.
     */
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Empty until LoadWallpapersTask finishes, then replaced as a whole by that task's list, with
     * the home item at index 0.
     */
    private List<WallpaperItem> wallpapers;

    public WallpaperFragment()
    {
        wallpapers = new ArrayList<WallpaperItem>();
    }

    /**
     * Shown when an unlicensed user taps the floating button. The purchase button closes this
     * activity first, then starts the purchase on MainActivity if an instance is alive.
     */
    private void showProDialog()
    {
        AlertDialog diag = new AlertDialog.Builder(getActivity()).create();
        diag.setTitle(R.string.message_pro_title);
        diag.setMessage(getString(R.string.message_pro_feature));
        diag.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.message_pro_purchase), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                getActivity().finish();
                if (MainActivity.getInstance() != null) MainActivity.getInstance().startPurchase();
            }
        });
        diag.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        diag.show();
    }

    /**
     * Stores "custom" as the selection. No grid item carries that id, so after the refresh no tile
     * shows the selected mark. Crop errors show their message in a toast, and a cancelled crop
     * changes nothing.
     */
    private void handleCropResult(int resultCode, Intent result)
    {
        // A finished crop has written the image: it becomes the lock screen wallpaper
        if (resultCode == Activity.RESULT_OK)
        {
            PreferenceHelper.putBoolean(context, "pref_lockscreen_wallpaper_enable", true);
            PreferenceHelper.putString(context, "pref_lockscreen_wallpaper2", "custom");
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        if (resultCode != Activity.RESULT_OK && resultCode == Crop.RESULT_ERROR)
        {
            Toast.makeText(getActivity(), Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Crops to the screen's aspect ratio and caps the output at the screen size; for example, a
     * 1080x1920 display yields at most a 1080x1920 image with 9:16 proportions. The result
     * overwrites the same wallpaper.png that SaveWallpaperTask writes.
     */
    private void startCrop(Uri source)
    {
        Uri dest = Uri.fromFile(new File(getActivity().getFilesDir(), "wallpaper.png"));
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int w = point.x;
        int h = point.y;
        Crop.of(source, dest).withAspect(w, h).withMaxSize(w, h).start(getActivity(), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent result)
    {
        // A picker result feeds the crop, and a cancelled pick is ignored. The crop result is
        // handled for every result code, so crop errors can be reported.
        if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK)
        {
            startCrop(result.getData());
        }
        else if (requestCode == Crop.REQUEST_CROP)
        {
            handleCropResult(resultCode, result);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Loading starts as soon as the fragment is created, so thumbnails are decoded off the UI
        // thread.
        new LoadWallpapersTask().execute(new Void[0]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_wallpaper, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.grid);
        recyclerView.setAdapter(new WallpaperAdapter(R.layout.fragment_wallpaper_item));
        // The minimum column width is 150dp converted to pixels; ColumnGridLayoutManager derives
        // the column count from it at layout time.
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(context, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics())));

        FloatingActionButton actionbutton = (FloatingActionButton) rootView.findViewById(R.id.button_floating_action);
        actionbutton.setAnimation(AnimationUtils.loadAnimation(context, R.anim.floating_action_button));
        actionbutton.setColorNormal(getResources().getColor(R.color.app_color_accent));
        actionbutton.setColorPressed(getResources().getColor(R.color.app_color_accent_light));
        actionbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Unlicensed users get the upgrade dialog instead of the picker.
                if (!AppInfo.isLicensed(context)) showProDialog();
                else
                {
                    // call the crop library; the choice is stored once the crop is done
                    Crop.pickImage(getActivity(), WallpaperFragment.this);
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Requires the host to be an AppCompatActivity with a support action bar; otherwise the
        // cast or the setTitle call fails.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(getString(R.string.pref_lockscreen_wallpaper_title));
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * id is either "home" or a raw resource name of the form "thumb_N", and these ids are the
     * values the selection preference stores.
     */
    private class WallpaperItem
    {
        String id;
        Bitmap thumbnail;
        String label;
    }

    private class WallpaperAdapter extends RecyclerView.Adapter
    {
        private int layoutRes;

        private class WallpaperViewHolder extends RecyclerView.ViewHolder
        {
            private View root;
            private ImageView thumbnail;
            private TextView label;

            public WallpaperViewHolder(View v)
            {
                super(v);
                root = v;
                thumbnail = (ImageView) v.findViewById(R.id.wallpaper);
                label = (TextView) v.findViewById(R.id.wallpaper_indicator_text);
            }
        }

        public WallpaperAdapter(int layoutResId)
        {
            layoutRes = layoutResId;
        }

        public WallpaperViewHolder inflateItem(final ViewGroup viewGroup, final int type)
        {
            View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutRes, viewGroup, false);
            return new WallpaperViewHolder(rootView);
        }

        /**
         * Reads the selection on every bind with "home" as the default, so the home tile is marked
         * when nothing is stored. The indicator overlay appears only on the home tile.
         */
        public void bindItem(WallpaperViewHolder vh, int position)
        {
            String selected = PreferenceHelper.getRawString(context, "pref_lockscreen_wallpaper2", "home");
            final WallpaperItem item = wallpapers.get(position);
            vh.label.setText(item.label);
            vh.thumbnail.setImageBitmap(item.thumbnail);
            if (selected.equals(item.id)) vh.root.findViewById(R.id.wallpaper_selected).setVisibility(View.VISIBLE);
            else vh.root.findViewById(R.id.wallpaper_selected).setVisibility(View.INVISIBLE);

            if (item.id.equals("home")) vh.root.findViewById(R.id.wallpaper_indicator).setVisibility(View.VISIBLE);
            else vh.root.findViewById(R.id.wallpaper_indicator).setVisibility(View.INVISIBLE);

            vh.itemView.setTag(item);
            vh.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing home disables the custom wallpaper and leaves the saved file
                    // untouched.
                    if (item.id.equals("home")) {
                        PreferenceHelper.putBoolean(context, "pref_lockscreen_wallpaper_enable", false);
                        PreferenceHelper.putString(context, "pref_lockscreen_wallpaper2", "home");
                    } else {
                        PreferenceHelper.putBoolean(context, "pref_lockscreen_wallpaper_enable", true);
                        // Maps the thumbnail id to its full image through the suffix after the
                        // first underscore, so "thumb_3" becomes "wall_3". The save runs in the
                        // background, while the preference is written immediately.
                        new SaveWallpaperTask().execute(new String[]{"wall_" + item.id.substring(item.id.indexOf("_") + 1)});
                        PreferenceHelper.putString(context, "pref_lockscreen_wallpaper2", item.id);
                    }
                    // Rebinds every tile so the selected mark moves to the new choice.
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            });
        }

        public int getItemCount()
        {
            return wallpapers.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindItem((WallpaperViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return inflateItem(parent, viewType);
        }
    }

    /**
     * A raw AsyncTask whose doInBackground and onPostExecute forward to typed helpers. A progress
     * dialog is shown before the work starts and cancelled after the file is written.
     */
    private class SaveWallpaperTask extends AsyncTask
    {
        private ProgressDialog progressDialog;

        protected Void saveWallpaper(String... file)
        {
            // file[0] is the raw resource name, such as "wall_3".
            Bitmap wallpaper = BitmapUtils.getRawResourceBitmap(context, file[0]);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(new File(getActivity().getFilesDir(), "wallpaper.png"));
                // The quality argument of 100 has no effect for PNG, which is lossless.
                wallpaper.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally {
                if (out != null)
                {
                    try {
                        out.close();
                    } catch (IOException ex)
                    {
                        ex.printStackTrace();}
                }
            }
            return null;
        }

        protected void finishSave(Void nothing)
        {
            super.onPostExecute(nothing);
            if (progressDialog != null)
            {
                try
                {
                    progressDialog.cancel();
                }
                catch (Exception ex)
                {}
            }
        }

        @Override
        protected Void doInBackground(Object[] params)
        {
            // The cast works because execute was given a String[] as its varargs array.
            return saveWallpaper((String[])params);
        }

        @Override
        protected void onPostExecute(Object nothing)
        {
            finishSave((Void)nothing);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The fourth argument makes the progress indicator indeterminate; the dialog stays up
            // until onPostExecute cancels it.
            progressDialog = ProgressDialog.show(getActivity(), null, context.getString(R.string.crop__saving), true);
        }
    }

    /**
     * Fills its own list and publishes it only in finishLoad, so the adapter never reads a partly
     * built list.
     */
    private class LoadWallpapersTask extends AsyncTask
    {
        private final List<WallpaperItem> loaded = new ArrayList<WallpaperItem>();

        protected Void loadWallpapers(Void... params)
        {
            // The list is built on the background thread and handed to the adapter on the UI
            // thread in finishLoad.

            // Home wallpaper
            WallpaperItem homeWallpaper = new WallpaperItem();
            homeWallpaper.id = "home";
            WallpaperManager wm = WallpaperManager.getInstance(context);
            // The home thumbnail is the whole current system wallpaper, converted to a bitmap.
            homeWallpaper.thumbnail = BitmapUtils.drawableToBitmap(wm.getDrawable());
            homeWallpaper.label = context.getString(R.string.pref_lockscreen_wallpaper_home);
            loaded.add(homeWallpaper);

            // Available selectable wallpapers
            int index = 1;
            // The loop probes thumb_1, thumb_2 and so on in order and stops at the first missing
            // one, so the bundled series must be numbered without gaps. With thumb_1 to thumb_4
            // present, the list holds home plus four items and the loop ends on thumb_5.
            boolean failed = false;
            do
            {
                String resName = "thumb_" + index;
                Bitmap wallpaper = BitmapUtils.getRawResourceBitmap(context, resName);
                if (wallpaper != null)
                {
                    WallpaperItem item = new WallpaperItem();
                    item.id = resName;
                    item.thumbnail = wallpaper;
                    // The label is the resource name itself, for example "thumb_2".
                    item.label = resName;
                    loaded.add(item);
                }
                else failed = true;
                index++;
            }
            while (!failed);

            return null;
        }

        protected void finishLoad(Void nothing)
        {
            super.onPostExecute(nothing);
            // Runs on the UI thread, so swapping the list reference and notifying the adapter
            // happen together.
            wallpapers = loaded;
            recyclerView.getAdapter().notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Object[] params)
        {
            return loadWallpapers((Void[])params);
        }

        @Override
        protected void onPostExecute(Object nothing)
        {
            finishLoad((Void)nothing);
        }
    }

    /**
     * A GridLayoutManager whose span count follows a target column width rather than a fixed
     * count.
     */
    public class ColumnGridLayoutManager extends GridLayoutManager
    {
        private boolean needsRecalc = true;
        private int spanWidth;

        public ColumnGridLayoutManager(final Context context, final int columnWidth)
        {
            // Starts with one span; the real count is set during the first layout.
            super(context, 1);
            setColumnWidth(computeColumnWidth(context, columnWidth));
        }

        private int computeColumnWidth(final Context context, final int columnWidth)
        {
            int colWidth = columnWidth;
            // Non-positive widths fall back to 48dp.
            if (colWidth <= 0)
            {
                // Guess a decent number
                colWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
            }
            return colWidth;
        }

        public void setColumnWidth(int columnWidth)
        {
            // Non-positive or unchanged widths are ignored; a new width forces a recalculation on
            // the next layout.
            if (columnWidth > 0 && columnWidth != spanWidth)
            {
                spanWidth = columnWidth;
                needsRecalc = true;
            }
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
        {
            // The count is recomputed only when needsRecalc is set, and the flag is cleared
            // afterwards.
            if (needsRecalc && spanWidth > 0)
            {
                // Fit as many columns of spanWidth as the available space allows
                final int totalSpace;
                if (getOrientation() == VERTICAL)
                {
                    totalSpace = getWidth() - getPaddingRight() - getPaddingLeft();
                }
                else
                {
                    totalSpace = getHeight() - getPaddingTop() - getPaddingBottom();
                }

                // The count divides the space along the cross axis, minus padding, by the column
                // width. For example, 150dp at density 2 is 300px, and a 1080px-wide grid gives
                // 1080 / 300 = 3 columns. Math.max keeps at least one column when the space is
                // narrower than a column or not yet measured.
                int count = Math.max(1, totalSpace / spanWidth);
                setSpanCount(count);
                needsRecalc = false;
            }
            super.onLayoutChildren(recycler, state);
        }
    }

}
