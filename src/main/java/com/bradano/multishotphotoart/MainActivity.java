/*
 * Drives the photo art editing screen. It takes a photo URI from the launching intent, renders it
 * through PhotoArt.createArt into squareIV, and lets the user change the filter, brightness and
 * colour mix, background and stickers, then save or share the result. Each editing choice is kept
 * twice: in an activity field that goes into saved state, and on ac for rendering. Each change
 * ends by starting taskUpdateBackground to render the preview again. Slow work runs in AsyncTask
 * subclasses that show loadingtv in onPreExecute and hide it in onPostExecute, and every button
 * handler checks that loadingtv is GONE, so its visibility doubles as a busy flag.
 */
package com.bradano.multishotphotoart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import yuku.ambilwarna.AmbilWarnaDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MainActivity extends Activity {

    public static final int ART_SIZE = 800;
    public static final int MAX_SIZE_IMAGE = 1000;
    /**
     * Public because the same key names the frame extra read from the launching intent in onCreate
     * and the frame entry in saved state.
     */
    public static final String id_frame="frame";
    /**
     * Keys for the saved-state bundle. onSaveInstanceState and onCreate must use the same key for
     * each value, or the restore reads the bundle's default for that type instead.
     */
    private static final String id_photo="photo";
    private static final String id_effectPhoto="efek photo";
    private static final String id_brightness="brightness";
    private static final String id_red="red";
    private static final String id_green="green";
    private static final String id_blue="blue";
    private static final String id_bgColor="bgCoolor";
    private static final String id_bgAsset="bgAsset";
    private static final String id_uriPhoto = "uripic";
    private static final String id_uriCrop = "uricrop";
    private static final int REQ_SELECT_PICTURE = 1;
    private static final int REQ_CAM = 2;
    private static final int REQ_CROP = 3;
    /**
     * Editing state. Each field is copied onto the field of ac with the same name whenever it
     * changes. The defaults here must match the values the filter handler and the mixer reset
     * button put back.
     */
    private String frame="01.png";
    private String effectPhoto=PhotoEffect.NORMAL;
    /**
     * The background is either a colour or an asset file name. Every handler that sets one also
     * clears the other, the colour to TRANSPARENT and the asset to null.
     */
    private int bgColor=Color.TRANSPARENT;
    private String bgAsset=null;
    /**
     * These are percentages, divided by 100 before they reach BitmapEncoder.colorMixer. The
     * defaults 100 and 300 give 1.0f and 3.0f, the midpoints of the 0 to 200 brightness slider and
     * the 0 to 600 channel sliders.
     */
    private int brightness=100;
    private int red=300;
    private int green=300;
    private int blue=300;
    private SquareImageView squareIV;
    private StickerView sv;
    private HorizontalListView horizontalLV;
    private File fileCrop;
    private File fileCam;
    private Uri uriPhoto;
    /**
     * The photo that every preview, save and share reads. It comes from the intent data or, after
     * recreation, from saved state.
     */
    private Uri uriCrop;
    private ArtComp ac;
    private LinearLayout effectLayout;
    private ImageButton effectbtn;
    private ImageButton framebtn;
    private ImageButton stickerbtn;
    private ImageButton savebtn;
    private ImageButton sharebtn;
    private TextView effecttv;
    private TextView frametv;
    private TextView stickertv;
    private TextView savetv;
    private TextView sharetv;
    /**
     * Busy flag for the whole screen: VISIBLE while a task runs, GONE otherwise. New actions are
     * refused while it shows.
     */
    private TextView loadingtv;
    /**
     * Reloaded after each close, so an ad can be ready the next time a save completes.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Offers three effect tools in a dialog. The position of each CustomOption in list_co is the
     * which index handled below, so reordering the list means changing the switch too.
     */
    private View.OnClickListener clickEffect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides any open strip first, so it never shows items left over from another tool.
            horizontalLV.setVisibility(View.GONE);
            if (loadingtv.getVisibility()== View.GONE){
                ArrayList<CustomOption> list_co=new ArrayList<CustomOption>();
                CustomOption co1=new CustomOption();
                co1.title=getResources().getString(R.string.photo_filter);
                co1.icon= ContextCompat.getDrawable(MainActivity.this,R.drawable.effect_filter);
                list_co.add(co1);
                CustomOption co2=new CustomOption();
                co2.title=getResources().getString(R.string.brightness);
                co2.icon=ContextCompat.getDrawable(MainActivity.this,R.drawable.brightness);
                list_co.add(co2);
                CustomOption co3=new CustomOption();
                co3.title=getResources().getString(R.string.color_mixer);
                co3.icon=ContextCompat.getDrawable(MainActivity.this,R.drawable.color_mixer);
                list_co.add(co3);

                CustomOptionAdapter adapter = new CustomOptionAdapter(getApplicationContext(), list_co);
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.effect);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        switch (which){
                            case 1:
                                new taskBrightnessDialog().execute(uriCrop);
                                break;
                            case 2:
                                new taskColormixDialog().execute(uriCrop);
                                break;
                            // Index 0 is the filter strip. Busy is checked again because a task
                            // may have started while the dialog was open.
                            default:
                                if (loadingtv.getVisibility()==View.GONE) new taskFilterEffect().execute(uriCrop);
                                break;
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };


    /**
     * Background choices by index. 0 clears both colour and asset, 1 lists picture backgrounds
     * from the bg/thumb asset folder in the strip, and 2 opens a colour picker seeded with the
     * current bgColor.
     */
    private View.OnClickListener clickFrame = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            horizontalLV.setVisibility(View.GONE);
            if (loadingtv.getVisibility()==View.GONE){
                ArrayList<CustomOption> list_co=new ArrayList<CustomOption>();
                CustomOption co1=new CustomOption();
                co1.title=getResources().getString(R.string.photo_blur);
                co1.icon=ContextCompat.getDrawable(MainActivity.this,R.drawable.bg_photo);
                list_co.add(co1);
                CustomOption co2=new CustomOption();
                co2.title=getResources().getString(R.string.picture_background);
                co2.icon=ContextCompat.getDrawable(MainActivity.this,R.drawable.bg_picture);
                list_co.add(co2);
                CustomOption co3=new CustomOption();
                co3.title=getResources().getString(R.string.color_background);
                co3.icon=ContextCompat.getDrawable(MainActivity.this,R.drawable.bg_color);
                list_co.add(co3);
                CustomOptionAdapter adapter = new CustomOptionAdapter(getApplicationContext(), list_co);
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.background);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 1:
                                new taskBackgroundFrame().execute("bg/thumb");
                                break;
                            case 2:
                                // Cancelling the picker changes nothing. OK replaces the colour,
                                // drops any picture background and renders again.
                                AmbilWarnaDialog color_dialog = new AmbilWarnaDialog(MainActivity.this, bgColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                                    @Override
                                    public void onOk(AmbilWarnaDialog ambilDialog, int color) {
                                        bgColor=color;
                                        bgAsset=null;
                                        ac.bgColor=bgColor;
                                        ac.bgAsset=bgAsset;
                                        new taskUpdateBackground(squareIV,R.string.applying).execute(uriCrop);
                                    }

                                    @Override
                                    public void onCancel(AmbilWarnaDialog ambilDialog) {

                                    }
                                });
                                color_dialog.show();
                                break;
                            default:
                                bgColor=Color.TRANSPARENT;
                                bgAsset=null;
                                ac.bgColor=bgColor;
                                ac.bgAsset=bgAsset;
                                new taskUpdateBackground(squareIV,R.string.applying).execute(uriCrop);
                                break;
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };

    private View.OnClickListener clickSticker = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            horizontalLV.setVisibility(View.GONE);
            if (loadingtv.getVisibility()==View.GONE){
                // The two folders arrive as folders[0] and folders[1] in taskStickerDialog. The
                // first holds the thumbnails of the first category for the grid, the second the
                // category icons for the strip; swapping them swaps what each view shows.
                new taskStickerDialog().execute("sticker/01/thumb","sticker/category");
            }
        }
    };

    /**
     * Save and share both render the full art again through fileSave rather than reusing the
     * preview bitmap.
     */
    private View.OnClickListener clickSave = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (loadingtv.getVisibility()==View.GONE){
                horizontalLV.setVisibility(View.GONE);
                new taskSavingArt().execute(uriCrop);
            }
        }
    };

    private View.OnClickListener clickShare = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (loadingtv.getVisibility()==View.GONE){
                horizontalLV.setVisibility(View.GONE);
                new taskShare().execute(uriCrop);
            }
        }
    };

    /**
     * Wires the views, then sets state in order: the intent data and frame extra first, then saved
     * state, so a recreated activity overrides the intent values. ac is created before both steps
     * so either one can copy settings onto it.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AdView mAdView = (AdView) findViewById(R.id.admainView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The first interstitial is requested here. The close listener requests the next one, so
        // one can be loaded again after each showing.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(HelperUI.interstitial_id);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        effectbtn=(ImageButton) findViewById(R.id.effectBtn);
        framebtn=(ImageButton) findViewById(R.id.frameBtn);
        stickerbtn=(ImageButton) findViewById(R.id.stickerBtn);
        savebtn=(ImageButton) findViewById(R.id.saveBtn);
        sharebtn=(ImageButton) findViewById(R.id.shareBtn);
        effecttv=(TextView) findViewById(R.id.textEffect);
        frametv=(TextView) findViewById(R.id.textFrame);
        stickertv=(TextView) findViewById(R.id.textSticker);
        savetv=(TextView) findViewById(R.id.textSave);
        sharetv=(TextView) findViewById(R.id.textShare);
		effectLayout=(LinearLayout) findViewById(R.id.Linear2);
		squareIV=(SquareImageView) findViewById(R.id.mainSIV);
		sv=(StickerView) findViewById(R.id.stickerSV);
		horizontalLV=(HorizontalListView) findViewById(R.id.horizontalListView);
        loadingtv=(TextView) findViewById(R.id.loadingText);
        sv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        framebtn.setOnClickListener(clickFrame);
        frametv.setOnClickListener(clickFrame);
        effectbtn.setOnClickListener(clickEffect);
        effecttv.setOnClickListener(clickEffect);
        stickerbtn.setOnClickListener(clickSticker);
        stickertv.setOnClickListener(clickSticker);
        savebtn.setOnClickListener(clickSave);
        savetv.setOnClickListener(clickSave);
        sharebtn.setOnClickListener(clickShare);
        sharetv.setOnClickListener(clickShare);
		ac=new ArtComp();
        // With neither extras nor saved state, frame keeps "01.png" and nothing is copied onto ac
        // for it.
        Intent intent=getIntent();
        Bundle extras=intent.getExtras();
        uriCrop=intent.getData();
        if (extras!=null) {
            frame=extras.getString(id_frame);
            ac.frame=frame;
        }
        // A recreated activity has a new ac, so every restored value is copied onto it, not only
        // onto the fields.
        if (savedInstanceState!=null){
            uriCrop=savedInstanceState.getParcelable(id_uriCrop);
            frame=savedInstanceState.getString(id_frame);
            effectPhoto=savedInstanceState.getString(id_effectPhoto);
            brightness=savedInstanceState.getInt(id_brightness);
            red=savedInstanceState.getInt(id_red);
            green=savedInstanceState.getInt(id_green);
            blue=savedInstanceState.getInt(id_blue);
            bgColor=savedInstanceState.getInt(id_bgColor);
            bgAsset=savedInstanceState.getString(id_bgAsset);
            ac.frame=frame;
            ac.effectPhoto=effectPhoto;
            ac.brightness=brightness;
            ac.red=red;
            ac.green=green;
            ac.blue=blue;
            ac.bgColor=bgColor;
            ac.bgAsset=bgAsset;
        }
        // Temporary file locations fall back to internal storage when external storage is not
        // mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            fileCrop = new File(Environment.getExternalStorageDirectory(), "tmp_artmaker_crop.jpg");
            fileCam = new File(Environment.getExternalStorageDirectory(), "tmp_artmaker_cam.jpg");
        } else {
            fileCrop = new File(getFilesDir(), "tmp_artmaker_crop.jpg");
            fileCam = new File(getFilesDir(), "tmp_artmaker_cam.jpg");
        }
	}

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Writes each editing setting under its key so onCreate can rebuild both the fields and ac
     * after recreation.
     */
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);		
		outState.putParcelable(id_uriPhoto, uriPhoto);
        outState.putParcelable(id_uriCrop,uriCrop);
        outState.putString(id_frame, frame);
        outState.putString(id_effectPhoto, effectPhoto);
        outState.putInt(id_brightness,brightness);
        outState.putInt(id_red,red);
        outState.putInt(id_green,green);
        outState.putInt(id_blue,blue);
        outState.putInt(id_bgColor,bgColor);
        outState.putString(id_bgAsset, bgAsset);
	}

    /**
     * Renders on every resume. This covers the first display after onCreate as well as returns
     * from the share chooser or other activities.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new taskUpdateBackground(squareIV,R.string.open_photo).execute(uriCrop);
    }

    /**
     * Builds the filter strip. The photo is shrunk to a 150x150 thumbnail and
     * PhotoEffect.getListEffectItem yields the items. Each item's text is later stored in
     * effectPhoto and passed to PhotoEffect.getPhotoEffect.
     */
    private BaseAdapter createFilterAdapter(Bitmap bm){
        Bitmap bm_thumb = BitmapEncoder.getResizedBitmap(bm, 150, 150);
        final ArrayList<GridItem> list_item=PhotoEffect.getListEffectItem(bm_thumb);
        BaseAdapter filterAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return list_item.size();
            }

            @Override
            public Object getItem(int position) {
                return list_item.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewitem, null);
                ImageView iv_item = (ImageView) v.findViewById(R.id.itemImageView);
                GridItem item = list_item.get(position);
                iv_item.setImageBitmap(item.gbr);
                return v;
            }
        };
        if (bm_thumb!=null && !bm_thumb.isRecycled()){
            bm_thumb.recycle();
        }
        return filterAdapter;
    }

    private BaseAdapter adapterAssetBitmap(String folderAsset){
        final ArrayList<GridItem> list_frame = listAssetBitmap(folderAsset);
        BaseAdapter frameAdapter = new BaseAdapter(){

            @Override
            public int getCount() {
                return list_frame.size();
            }

            @Override
            public Object getItem(int position) {
                return list_frame.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewitem, null);
                ImageView iv_item = (ImageView) v.findViewById(R.id.itemImageView);
                GridItem gi=list_frame.get(position);
                iv_item.setBackgroundColor(gi.bgColor);
                iv_item.setImageBitmap(gi.gbr);
                return v;
            }
        };

        return frameAdapter;
    }

    /**
     * Decodes every file in an asset folder into a GridItem whose text is the bare file name, in
     * the order AssetManager.list returns them. An empty folder gives an empty list. An
     * IOException is printed and the items decoded so far are returned, so callers get a shorter
     * list, never null.
     */
    private ArrayList<GridItem> listAssetBitmap(String pathFolder){
        ArrayList<GridItem> list_gi=new ArrayList<GridItem>();
        AssetManager am = getResources().getAssets();
        InputStream is=null;
        try {
            String[] files = am.list(pathFolder);
            for (int i=0;i<files.length;i++){
                GridItem gi= new GridItem();
                is=am.open(pathFolder+"/"+files[i]);
                gi.gbr= BitmapFactory.decodeStream(is);
                is.close();
                // Only the file name is kept; callers rebuild paths from it. For example, the
                // sticker category handler turns "02.png" into "sticker/02/thumb".
                gi.text=files[i];
                list_gi.add(gi);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list_gi;
    }

    /**
     * Opens the uri through the content resolver and decodes it. Returns null when the stream
     * cannot be opened or the data does not decode, and every caller here treats null as failure.
     */
    private Bitmap getPhoto(Uri uri){
        Bitmap bm=null;
        try {
            InputStream is = getContentResolver().openInputStream(uri);
            bm=BitmapFactory.decodeStream(is);
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Renders the full art and writes it as a JPEG under HelperUI.folder_save on external storage.
     * Returns the file, or null on failure.
     */
    private File fileSave(Uri uri){
        File dir=new File(Environment.getExternalStorageDirectory(),HelperUI.folder_save);
        if (!dir.exists()){
            dir.mkdir();
        } else if (!dir.isDirectory()){
            dir.mkdir();
        }
        // The name carries the current time in milliseconds, as in artmaker_<millis>.jpg, so saves
        // made at different moments get different files.
        String file_name="artmaker_"+Long.toString(System.currentTimeMillis())+".jpg";
        File f=new File(Environment.getExternalStorageDirectory(),HelperUI.folder_save+"/"+file_name);
        // Unlike the preview in taskUpdateBackground, which passes null as the last argument, this
        // render passes sv.
        Bitmap bmArt = PhotoArt.createArt(uri, MainActivity.this, ac, sv);
        // saveImage runs only when rendering produced a bitmap. Either failure makes the method
        // return null.
        boolean berhasil = bmArt!=null && BitmapEncoder.saveImage(bmArt, f);
        if (!berhasil) f=null;
        return f;
    }

    /**
     * Back first closes an open strip. Only when no strip shows does it ask before finishing.
     */
    @Override
    public void onBackPressed() {
        if (horizontalLV.getVisibility()==View.VISIBLE){
            horizontalLV.setVisibility(View.GONE);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.back_home));
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.no), null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    // HorizontalAdapter
    class HorizontalAdapter extends BaseAdapter {

        /**
         * Strip adapter that marks the item at indexSelected with a grey background. indexSelected
         * starts at 0, so the first item is marked until setIndexSelected is called.
         */
        private ArrayList<GridItem> list_item;
        private int indexSelected=0;

        public HorizontalAdapter(ArrayList<GridItem> list_item){
            this.list_item=list_item;
        }

        /**
         * Callers must follow this with notifyDataSetChanged for the mark to move, as the category
         * click handler does.
         */
        public void setIndexSelected(int indexSelected){
            this.indexSelected=indexSelected;
        }
        @Override
        public int getCount() {
            return list_item.size();
        }

        @Override
        public Object getItem(int position) {
            return list_item.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewitem, null);
            ImageView iv_item = (ImageView) v.findViewById(R.id.itemImageView);
            final GridItem gi=list_item.get(position);
            iv_item.setBackgroundColor(gi.bgColor);
            // The selection decides the final background: grey for the marked position,
            // TRANSPARENT for every other one.
            if (position==indexSelected){
                iv_item.setBackgroundColor(Color.parseColor("#7c7d7c"));
            } else {
                iv_item.setBackgroundColor(Color.TRANSPARENT);
            }
            iv_item.setImageBitmap(gi.gbr);
            return v;
        }
    }

    /**
     * Loads the picture background thumbnails off the UI thread and shows them in the strip.
     * loadingtv is hidden only once a result arrives.
     */
    class taskBackgroundFrame extends AsyncTask<String,Void,HorizontalAdapter>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingtv.setText(R.string.preparing_background);
            loadingtv.setVisibility(View.VISIBLE);
        }

        @Override
        protected HorizontalAdapter doInBackground(String... folders) {
            return new HorizontalAdapter(listAssetBitmap(folders[0]));

        }

        @Override
        protected void onPostExecute(final HorizontalAdapter result) {
            if (result!=null){
                horizontalLV.setAdapter(result);
                horizontalLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        final GridItem item=(GridItem) result.getItem(position);
                        // bgAsset may be null, and equalsIgnoreCase(null) is false, so the first
                        // pick after a colour or plain background always applies. Tapping the
                        // picture already in use does nothing.
                        if (!item.text.equalsIgnoreCase(bgAsset)){
                            // A picked picture clears the colour, which would otherwise cover it.
                            bgColor=Color.TRANSPARENT;
                            bgAsset=item.text;
                            ac.bgColor=bgColor;
                            ac.bgAsset=bgAsset;
                            new taskUpdateBackground(squareIV,R.string.applying).execute(uriCrop);
                        }
                    }
                });
                horizontalLV.setVisibility(View.VISIBLE);
                loadingtv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Decodes the full photo only to build the filter strip, then recycles it. A photo that fails
     * to load returns false, and the strip stays hidden.
     */
    private class taskFilterEffect extends AsyncTask<Uri, Void, Boolean>{
        private BaseAdapter filterAdapter;
        @Override
        protected void onPreExecute() {
            loadingtv.setText(R.string.preparing_effect);
            loadingtv.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Uri... params) {
            Bitmap bm=getPhoto(params[0]);
            if (bm==null) return false;
            filterAdapter=createFilterAdapter(bm);
            if (bm!=null && !bm.isRecycled()) {
                bm.recycle();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            loadingtv.setVisibility(View.GONE);
            if (result!=null && result) {
                horizontalLV.setAdapter(filterAdapter);
                horizontalLV.setVisibility(View.VISIBLE);
                horizontalLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        GridItem item = (GridItem) filterAdapter.getItem(position);
                        // A tap applies when a different filter is chosen while idle, or whenever
                        // any mixer value is off its default. For example, with the same filter
                        // tapped but brightness at 150, the second half is true. The tap then
                        // resets brightness to 100 and every channel to 300 before rendering
                        // again.
                        if ((!effectPhoto.equalsIgnoreCase(item.text) &&
                                loadingtv.getVisibility()==View.GONE) || (red!=300 || green!=300 || blue!=300 || brightness!=100)) {
                            effectPhoto = item.text;
                            ac.effectPhoto = effectPhoto;
                            brightness=100;
                            ac.brightness=brightness;
                            red=300;
                            ac.red=red;
                            green=300;
                            ac.green=green;
                            blue=300;
                            ac.blue=blue;
                            new taskUpdateBackground(squareIV,R.string.applying).execute(uriCrop);
                        }
                    }
                });
            }
        }

    }

    /**
     * Builds the colour mixer dialog on the UI thread in onPreExecute. doInBackground prepares a
     * 300x300 preview of the photo with the current filter applied and wires the controls.
     * onPostExecute shows the dialog only if the photo loaded.
     */
    private class taskColormixDialog extends AsyncTask<Uri, Void, Boolean>{
        private Dialog colormix_dialog;
        private SeekBar brightness_sb;
        private SeekBar red_sb;
        private SeekBar green_sb;
        private SeekBar blue_sb;
        private Button reset_btn;
        private Button ok_btn;
        private ImageView cm_iv;
        private Bitmap bm_resize;

        @Override
        protected void onPreExecute() {
            loadingtv.setText(R.string.preparing_color_mixer);
            loadingtv.setVisibility(View.VISIBLE);
            colormix_dialog=new Dialog(MainActivity.this);
            colormix_dialog.setContentView(R.layout.color_mixer);
            colormix_dialog.setTitle(R.string.color_mixer);
            cm_iv=(ImageView) colormix_dialog.findViewById(R.id.cmImageView);
            brightness_sb=(SeekBar) colormix_dialog.findViewById(R.id.brightnessSeekBar);
            red_sb=(SeekBar) colormix_dialog.findViewById(R.id.redSeekBar);
            green_sb=(SeekBar) colormix_dialog.findViewById(R.id.greenSeekBar);
            blue_sb=(SeekBar) colormix_dialog.findViewById(R.id.blueSeekBar);
            reset_btn=(Button) colormix_dialog.findViewById(R.id.resetCMBtn);
            ok_btn=(Button) colormix_dialog.findViewById(R.id.okCMBtn);
        }

        @Override
        protected Boolean doInBackground(final Uri... params) {
            Bitmap bm = getPhoto(params[0]);
            if (bm==null) return false;
            // The preview starts from the filtered photo, so the mixer is judged on top of the
            // chosen effect, as the final render is.
            bm=PhotoEffect.getPhotoEffect(bm, effectPhoto);
            bm_resize = BitmapEncoder.getResizedBitmap(bm, 300, 300);
            // ct holds the live slider values, so dragging changes only the preview. The activity
            // fields and ac change only on OK; closing the dialog any other way keeps the old
            // settings.
            final ColorTemp ct = new ColorTemp();
            ct.br=brightness;
            ct.r=red;
            ct.g=green;
            ct.b=blue;

            brightness_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    ct.br=progress;
                    // Each preview divides all four values by 100. For example, brightness 150 and
                    // red 300 give 1.5f and 3.0f.
                    cm_iv.setImageBitmap(BitmapEncoder.colorMixer(bm_resize, ct.br/100.0f, ct.r/100.0f, ct.g/100.0f, ct.b/100.0f));
                }
            });
            red_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    ct.r=progress;
                    cm_iv.setImageBitmap(BitmapEncoder.colorMixer(bm_resize, ct.br/100.0f, ct.r/100.0f, ct.g/100.0f, ct.b/100.0f));
                }
            });
            green_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    ct.g=progress;
                    cm_iv.setImageBitmap(BitmapEncoder.colorMixer(bm_resize, ct.br/100.0f, ct.r/100.0f, ct.g/100.0f, ct.b/100.0f));
                }
            });
            blue_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    ct.b=progress;
                    cm_iv.setImageBitmap(BitmapEncoder.colorMixer(bm_resize, ct.br/100.0f, ct.r/100.0f, ct.g/100.0f, ct.b/100.0f));
                }
            });
            // Puts every slider back to the defaults of 100 and 300 and sets ct to match, so the
            // next preview uses the defaults.
            reset_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    brightness_sb.setProgress(100);
                    red_sb.setProgress(300);
                    green_sb.setProgress(300);
                    blue_sb.setProgress(300);
                    ct.br=100;
                    ct.r=300;
                    ct.g=300;
                    ct.b=300;
                }
            });
            // Reads the slider positions rather than ct and copies each one onto ac. It then frees
            // the preview bitmap, since no listener will use it again, and renders the main image.
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    brightness=brightness_sb.getProgress();
                    ac.brightness=brightness;
                    red=red_sb.getProgress();
                    ac.red=red;
                    green=green_sb.getProgress();
                    ac.green=green;
                    blue=blue_sb.getProgress();
                    ac.blue=blue;
                    colormix_dialog.dismiss();
                    if (bm_resize!=null && !bm_resize.isRecycled()){
                        bm_resize.recycle();
                        bm_resize=null;
                    }
                    new taskUpdateBackground(squareIV,R.string.applying).execute(uriCrop);
                }
            });
            // The maximums are set before the progress values. The default SeekBar maximum is 100,
            // and setting progress first would clamp values such as red 300 or brightness 150.
            brightness_sb.setMax(200);
            red_sb.setMax(600);
            green_sb.setMax(600);
            blue_sb.setMax(600);
            brightness_sb.setProgress(brightness);
            red_sb.setProgress(red);
            green_sb.setProgress(green);
            blue_sb.setProgress(blue);
            // The first preview uses the current settings, so an untouched dialog shows the image
            // as it is now.
            cm_iv.setImageBitmap(BitmapEncoder.colorMixer(bm_resize, brightness / 100.0f, red / 100.0f, green / 100.0f, blue / 100.0f));

            if (bm!=null && !bm.isRecycled()){
                bm.recycle();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            loadingtv.setVisibility(View.GONE);
            if (result!=null && result) {
                colormix_dialog.show();
            }
        }

    }

    /**
     * Builds the sticker dialog. The grid starts with the first category's thumbnails, the strip
     * lists the category icons, and tapping a category refills the grid. Tapping a grid thumbnail
     * hands the matching large image to sv.
     */
    private class taskStickerDialog extends AsyncTask<String, Void, HorizontalAdapter>{
        private Dialog sticker_dialog;
        private HorizontalListView stickerLV;
        private GridView stickerGV;
        private GridViewPicassoAdapter gridSticker;

        @Override
        protected void onPreExecute() {
            loadingtv.setText(R.string.preparing_sticker);
            loadingtv.setVisibility(View.VISIBLE);
            sticker_dialog=new Dialog(MainActivity.this);
            sticker_dialog.setContentView(R.layout.sticker_dialog);
            sticker_dialog.setTitle(R.string.sticker);
        }

        @Override
        protected HorizontalAdapter doInBackground(String... folders) {
            stickerLV=(HorizontalListView) sticker_dialog.findViewById(R.id.stickerListView);
            stickerGV=(GridView) sticker_dialog.findViewById(R.id.stickerGridView);

            final ArrayList<String> list_sticker =  HelperUI.listAssetFiles(folders[0], MainActivity.this);
            gridSticker = new GridViewPicassoAdapter(MainActivity.this, R.layout.grid_item_layout, list_sticker, true);
            stickerGV.setAdapter(gridSticker);
            return new HorizontalAdapter(listAssetBitmap(folders[1]));

        }

        @Override
        protected void onPostExecute(final HorizontalAdapter result) {
            loadingtv.setVisibility(View.GONE);
            if (result!=null){
                stickerLV.setAdapter(result);
                stickerLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        gridSticker.clear();
                        GridItem item=(GridItem) result.getItem(position);
                        // The category icon's file name, minus ".png", names the category folder.
                        // For example, "02.png" lists "sticker/02/thumb".
                        ArrayList<String> list_sticker_asset = HelperUI.listAssetFiles("sticker/"+item.text.replace(".png","")+"/thumb", MainActivity.this);
                        for (int i=0;i<list_sticker_asset.size();i++){
                            gridSticker.add(list_sticker_asset.get(i));
                        }
                        gridSticker.notifyDataSetChanged();
                        // Moves the grey mark to the tapped category; notifyDataSetChanged redraws
                        // the strip so it shows.
                        result.setIndexSelected(position);
                        result.notifyDataSetChanged();
                    }
                });
                stickerGV.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The large image shares the thumbnail's path with "thumb" swapped for
                        // "big". For example, "sticker/01/thumb/a.png" becomes
                        // "sticker/01/big/a.png". replace swaps every occurrence, so a file name
                        // containing "thumb" changes too.
                        String sticker_path = ((String) gridSticker.getItem(position)).replace("thumb","big");
                        sv.addSticker(sticker_path, sticker_dialog);
                    }
                });
                sticker_dialog.show();
            }
        }
    }

    /**
     * Saves the art as a new file and offers it to other apps through a chooser. On failure it
     * only hides the loading text.
     */
    private class taskShare extends AsyncTask<Uri, Void, File>{
        @Override
        protected void onPreExecute() {
            loadingtv.setText(R.string.prepare_sharing);
            loadingtv.setVisibility(View.VISIBLE);
        }

        @Override
        protected File doInBackground(Uri... uris) {
            return fileSave(uris[0]);
        }

        @Override
        protected void onPostExecute(File result) {
            loadingtv.setVisibility(View.GONE);
            if (result!=null) {
                Intent share_intent=new Intent(Intent.ACTION_SEND);
                share_intent.setType("image/*");
                Uri uri_share = Uri.fromFile(result);
                share_intent.putExtra(Intent.EXTRA_STREAM, uri_share);
                String share_text = getResources().getString(R.string.share);
                startActivity(Intent.createChooser(share_intent,share_text));
            }
        }

    }

    /**
     * Saves the art and, when the file exists, asks the media scanner to index it so it appears in
     * gallery apps. A confirmation dialog appears only on success.
     */
    private class taskSavingArt extends AsyncTask<Uri, Void, Boolean>{
        @Override
        protected void onPreExecute() {
            loadingtv.setText(R.string.saving);
            loadingtv.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Uri... params) {
            File f = fileSave(params[0]);
            if (f!=null) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(Uri.fromFile(f));
                MainActivity.this.sendBroadcast(mediaScanIntent);
            }
            return f!=null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            loadingtv.setVisibility(View.GONE);
            if (result!=null && result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.file_saved);
                builder.setMessage(getResources().getString(R.string.file_saved));
                builder.setCancelable(true);
                builder.setIcon(R.drawable.saved);
                // OK cancels rather than dismisses, so the cancel listener below runs on the same
                // path as tapping outside or pressing back.
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The interstitial shows only when one has finished loading; otherwise
                        // closing the dialog shows nothing.
                        if (mInterstitialAd.isLoaded()) mInterstitialAd.show();
                    }
                });
                AlertDialog dialog_sukses = builder.create();
                dialog_sukses.show();
            }
        }

    }

    /**
     * Renders the preview from uriCrop and the settings on ac. The message is set in the
     * constructor, so instances must be created on the UI thread, as every caller here does.
     */
    private class taskUpdateBackground extends AsyncTask<Uri, Void, Bitmap>{
        /**
         * A weak reference keeps a pending render from holding the view. If the view is gone or
         * the render returns null, the current image stays.
         */
        private final WeakReference<SquareImageView> sivRef;

        public taskUpdateBackground(SquareImageView siv, int msg ){
            sivRef=new WeakReference<SquareImageView>(siv);
            loadingtv.setText(msg);
        }
        @Override
        protected void onPreExecute() {
            loadingtv.setVisibility(View.VISIBLE);

        }

        @Override
        protected Bitmap doInBackground(Uri... params) {
            // Passes null as the last argument where fileSave passes sv, so the preview render
            // never receives it.
            return PhotoArt.createArt(params[0], MainActivity.this, ac, null);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            loadingtv.setVisibility(View.GONE);
            if (sivRef!=null && result!=null) {
                SquareImageView sivImage = sivRef.get();
                if (sivImage!=null) sivImage.setImageBitmap(result);
            }

        }

    }

    /**
     * Live slider values for the colour mixer dialog. The defaults match the activity's brightness
     * and channel defaults.
     */
    class ColorTemp{
        public int br=100;
        public int r=300;
        public int g=300;
        public int b=300;
    }

    /**
     * Like the colour mixer, but with one slider. The preview keeps the current red, green and
     * blue and varies only brightness.
     */
    private class taskBrightnessDialog extends AsyncTask<Uri, Void, Boolean>{
        private Dialog brightness_dialog;
        private SeekBar brightnessSB;
        private Button brightness_btn;
        private ImageView brightnessIV;
        private Bitmap bm_resize;

        @Override
        protected void onPreExecute() {
            loadingtv.setText(R.string.preparing_brightness);
            loadingtv.setVisibility(View.VISIBLE);
            brightness_dialog=new Dialog(MainActivity.this);
            brightness_dialog.setContentView(R.layout.seekbar_dialog);
            brightness_dialog.setTitle(R.string.brightness);
            brightnessIV=(ImageView) brightness_dialog.findViewById(R.id.sbImageView);
            brightnessSB=(SeekBar) brightness_dialog.findViewById(R.id.sbSeekbar);
            brightness_btn=(Button) brightness_dialog.findViewById(R.id.sbBtn);

        }

        @Override
        protected Boolean doInBackground(Uri... uris) {
            Bitmap bm = getPhoto(uris[0]);
            if (bm==null) return false;
            bm=PhotoEffect.getPhotoEffect(bm, effectPhoto);
            bm_resize=BitmapEncoder.getResizedBitmap(bm, 300, 300);
            brightnessIV.setImageBitmap(BitmapEncoder.colorMixer(bm_resize, brightness / 100.0f, red / 100.0f, green / 100.0f, blue / 100.0f));
            brightnessSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // For example, progress 50 gives 0.5f brightness while the channels stay at
                    // their current values, 3.0f each at the defaults.
                    brightnessIV.setImageBitmap(BitmapEncoder.colorMixer(bm_resize, progress / 100.0f, red / 100.0f, green / 100.0f, blue / 100.0f));
                }
            });
            brightness_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only brightness is written back; the channel values are left as they were.
                    brightness=brightnessSB.getProgress();
                    ac.brightness=brightness;
                    brightness_dialog.dismiss();
                    if (bm_resize!=null && !bm_resize.isRecycled()){
                        bm_resize.recycle();
                        bm_resize=null;
                    }
                    new taskUpdateBackground(squareIV, R.string.applying).execute(uriCrop);
                }
            });
            // The maximum is set before the progress so a stored brightness above 100 is not
            // clamped to the default maximum of 100.
            brightnessSB.setMax(200);
            brightnessSB.setProgress(brightness);
            if (bm!=null && !bm.isRecycled()){
                bm.recycle();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            loadingtv.setVisibility(View.GONE);
            if (result!=null && result) {
                brightness_dialog.show();
            }
        }



    }

}
