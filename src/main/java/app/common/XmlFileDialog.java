/*
 * Shows a dialog, built from the constructor, for picking an .xml file to read, save or share.
 * init measures the screen and fills the parallel row lists through loadDir from a start folder
 * chosen by SDK level. It then builds the dialog with a name field above a file list. Clicking a
 * folder or ".." row reloads the same lists through loadDir and refreshes FileListAdapter, while
 * clicking a file copies its name into the field when reading. OK joins currentDir and the name,
 * then either shares the file or hands the path to TargetDataManager.
 */
package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import caltaro.note_2s4.R;

public class XmlFileDialog extends Activity {
    /**
     * Start folder below SDK 24; from 24 on, init replaces it with the app's folder. loadDir shows
     * no ".." row while listing this folder.
     */
    String storageRoot="/storage";
    final String rootPath="/";
    int screenWidth;
    int screenHeight;
    /**
     * True in save mode: the name field is editable and clicking a file does not fill it.
     */
    boolean saving;
    int storageType;
    String currentDir;
    String parentDir;
    boolean useAppStorage;
    FileListAdapter adapter=null;
    LinearLayout listLayout;
    EditText nameInput;
    String selectedPath;
    /**
     * mode 2 turns OK into sharing the named file; other modes pass the path to TargetDataManager.
     */
    int mode;
    ArrayList<String> names=null;
    ArrayList<String> paths=null;
    ArrayList<String> infos=null;
    ArrayList<Integer> positions=null;
    ArrayList<Integer> kinds=null;  // 1 - вверх, 2 - папка, 3 - файл
    ListView listView;
    Context context;
    boolean xmlFilter;

    public XmlFileDialog(Context _context, boolean add, int _mode, int _storageType) {
    this.storageType=_storageType;
    init(_context, add, _mode);
}

private void init(Context _context, boolean add, int _mode){
    mode=_mode;
    context=_context;
    saving=add;
    Point size = new Point();
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    int sdkVersion=Build.VERSION.SDK_INT;
    wm.getDefaultDisplay().getSize(size);
    screenWidth= size.x;
    screenHeight = size.y;
    xmlFilter=true;
    selectedPath="";
    initLists();
    // Below SDK 24, browsing starts at /storage, then tries /. If neither can be listed, init
    // returns with no dialog shown.
    if (sdkVersion<24){
           if (loadDir(storageRoot, storageRoot) < 0) {
               if (loadDir(rootPath, rootPath) < 0) {
                   return;
               }
           }
       } else {
           useAppStorage=true;
           String appPathDir="";
           // storageType 2 uses a my_archiv folder in internal app storage; any other value uses a
           // folder named after the app in external storage. The folder is created if absent, and
           // its absolute path becomes storageRoot, so later listings compare against it.
           if (storageType==2) {
               appPathDir=context.getFilesDir()+File.separator+"my_archiv";
           } else {
               appPathDir=Environment.getExternalStorageDirectory()+File.separator+context.getResources().getString(R.string.app_name);
           }
           File fa=new File(appPathDir);
           if (!fa.exists()) fa.mkdirs();
           appPathDir=fa.getAbsolutePath();
           storageRoot=appPathDir;
           if (loadDir(appPathDir, appPathDir) < 0) {
               return;
           }
       }
    final AlertDialog.Builder alert = new AlertDialog.Builder(context);
    if (saving) alert.setTitle(context.getResources().getString(R.string.SaveData)); else {
        alert.setTitle(context.getResources().getString(R.string.ReadData));
        if (mode==2) alert.setTitle(context.getResources().getString(R.string.Send));
    }
    listLayout=new LinearLayout(context);
    listLayout.setOrientation(LinearLayout.VERTICAL);
    alert.setView(listLayout);
    nameInput=new EditText(context);
    nameInput.setBackgroundColor(Color.rgb(245, 255, 255));
    nameInput.setEnabled(saving);
    nameInput.setPadding(0, 2, 0, 2);
    nameInput.setGravity(Gravity.CENTER);
    listLayout.addView(nameInput);
    listView = new ListView(context);
    // The list is a square 90% of the screen width per side, e.g. 1080 px wide gives 972 by 972.
    ViewGroup.LayoutParams fillLayout = new AbsListView.LayoutParams((int)(screenWidth*0.9), (int)(screenWidth * 0.9));
    listView.setLayoutParams(fillLayout);
    adapter = new FileListAdapter(context, names, paths, infos);
    listView.setAdapter(adapter);
    listLayout.addView(listView);
    alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    });
    // This empty handler only makes the OK button exist; its working listener is attached after
    // show().
    alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        }
    });
    Dialog alertGL = alert.create();
    int w=(int) (screenWidth*0.90);
    int h=(int) (screenWidth*0.90);
    alertGL.getWindow().setLayout(w,h);
    alertGL.show();
    // getButton returns the button only once the dialog is shown, so this must follow show().
    // Replacing the listener keeps the dialog open on a blank name, since AlertDialog dismisses
    // itself after its own button handlers run.
    Button theButton =((AlertDialog) alertGL).getButton(DialogInterface.BUTTON_POSITIVE);
    theButton.setOnClickListener(new OkButtonListener(alertGL));
}

private void initLists(){
    names=new ArrayList<String>();
    paths=new ArrayList<String>();
    infos=new ArrayList<String>();
    positions=new ArrayList<Integer>();
    kinds=new ArrayList<Integer>();
}

/**
 * Rebuilds all five row lists for dirPath and returns 0. It returns -1, with the lists left empty,
 * when the path is empty, missing or cannot be listed. An empty parPath makes the parent the
 * folder's filesystem parent.
 */
private int loadDir(String dirPath, String parPath){
    int line=0;
    names.clear();
    paths.clear();
    infos.clear();
    positions.clear();
    kinds.clear();
    if (dirPath.equals("")) return -1;
    File fa=new File(dirPath);
    if (!fa.exists()) return -1;
    File[] files = fa.listFiles();
    if (files==null) return -1;
    // currentDir and parentDir change only after listing succeeds, so a failed load keeps the old
    // folder for OK.
    currentDir=dirPath;
    parentDir=parPath;
    if (parPath.equals("")) parentDir=fa.getParent();
    // Outside app storage, an empty folder lists only a ".." row, even at storageRoot.
    if ((files.length == 0)&&!useAppStorage) {
        kinds.add(1);
        names.add("..");
        paths.add(parentDir);
        infos.add("");
        positions.add(line);
        return 0;
    }
    for (File f : files) {
        if (f.canRead()&&(!f.isHidden())) {
            // The ".." row goes before the first readable, visible entry, and only outside
            // storageRoot and app storage. line counts those entries whether or not they are
            // listed.
            if ((line==0)&&(!dirPath.equals(storageRoot))&&(!useAppStorage)) {
                kinds.add(1);
                names.add("..");
                paths.add(parentDir);
                infos.add("");
                positions.add(line);
            }
            // Folders get a row to open them, except in app storage, which is browsed flat.
            if (f.isDirectory()&&!useAppStorage) {
                kinds.add(2);
                names.add(f.getName());
                paths.add(f.getPath());
                infos.add("");
                positions.add(line);
            }
            if (f.isFile()) {
                // With xmlFilter set, only .xml files (any case) are listed; otherwise only
                // non-.xml files.
                if ((xmlFilter && f.getName().toLowerCase().endsWith(".xml"))||
                    (!xmlFilter && (!f.getName().toLowerCase().endsWith(".xml")))){
                    kinds.add(3);
                    names.add(f.getName());
                    paths.add(f.getPath());
                    infos.add("");
                    positions.add(line);
                }
            }
            line++;
        }
    }
    return 0;
}

/**
 * Binds the outer class's row lists. loadDir clears and refills them in place, so the adapter
 * keeps the same list objects and needs only notifyDataSetChanged.
 */
class FileListAdapter extends BaseAdapter implements View.OnClickListener {
    Context context;
    ArrayList<String> names;
    ArrayList<String> paths;
    ArrayList<String> infos;
    LayoutInflater inflater;

    public FileListAdapter(Context ctx, ArrayList<String> _names, ArrayList<String> _paths, ArrayList<String> _infos){
        context=ctx;
        names=_names;
        paths=_paths;
        infos=_infos;
    }

    public int getCount(){
        return names.size();
    }

    public Object getItem(int position){
        return null;
    }

    public long getItemId(int position){
        return  0;
    }

    ItemHolder holder=null;

    public View getView( int position, View convertView, ViewGroup parent ) {
        inflater = (LayoutInflater)context.getSystemService( Activity.LAYOUT_INFLATER_SERVICE);
        if ( convertView == null ) {
            holder=new ItemHolder();
            convertView = inflater.inflate( R.layout.dir_list_item, parent, false );
            holder.nameView = (TextView)convertView.findViewById( R.id.Dir_Name );
            holder.addView = (TextView)convertView.findViewById( R.id.Dir_TxtAdd );
            holder.addView2 = (TextView)convertView.findViewById( R.id.Dir_TxtAdd2 );
            holder.icon = (ImageView)convertView.findViewById( R.id.Dir_img );
            holder.position=position;
            holder.row = (LinearLayout)convertView.findViewById( R.id.Dir_main_Layout );
            holder.row.setTag(holder);
            convertView.setTag(holder);
        } else {
            holder=(ItemHolder)convertView.getTag();
            ((ItemHolder)convertView.getTag()).icon.setTag(position);
        }
        // The row's tag is its holder, so onClick reads position and kind from it.
        holder.row.setOnClickListener(this);
        holder.nameView.setText( names.get(position));
        // The path text is shown only for storageType 0. The folder and ".." clicks read their
        // target from paths.
        if (storageType==0) holder.addView.setText( paths.get(position)); else holder.addView.setText("");
        holder.addView2.setText( infos.get(position));
        // Refreshed on every bind, so a click on a recycled row uses the row it now shows.
        holder.position=position;
        holder.kind=kinds.get(position);
        Bitmap bmp=null;
        // loadDir only produces kinds 1 to 3, so one of these lines always sets bmp.
        if (kinds.get(position)==1) bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_up);
        if (kinds.get(position)==2) bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_folder);
        if (kinds.get(position)==3) bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_file);
        int w;
        // Icons are square, a twelfth of the shorter screen side, e.g. 1080 by 1920 gives 90 px.
        if ((screenWidth/12)<(screenHeight/12)) w = (screenWidth/12); else w = (screenHeight/12);
        Bitmap resizeBitmap = Bitmap.createScaledBitmap(bmp,w,w, false);
        holder.icon.setImageBitmap(resizeBitmap);
        return convertView;
    }

    public void onClick(View v){
        ItemHolder bh=null;
        if (v.getId()==R.id.Dir_main_Layout) {
            try {
                bh = (ItemHolder) v.getTag();
                int position = bh.position;
                if (bh.kind==3) {
                    // A file row fills the name field only when reading; folder and ".." rows
                    // clear it.
                    if (!saving) nameInput.setText(bh.nameView.getText().toString());
                }
                if (bh.kind==2){
                    nameInput.setText("");
                    // A folder's parent is the folder it was opened from. ".." passes an empty
                    // parent, so loadDir takes the parent from the filesystem.
                    loadDir(paths.get(position), currentDir);
                    adapter.notifyDataSetChanged();
                }
                if (bh.kind==1){
                    nameInput.setText("");
                    loadDir(paths.get(position), "");
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception ex){
                // Any failure while handling the click is shown as a short toast with the
                // exception text.
                Toast.makeText(context.getApplicationContext(), ex.toString() + "!!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

}

static class ItemHolder {
    LinearLayout row;
    TextView nameView;
    TextView addView;
    TextView addView2;
    ImageView icon;
    int position;
    int kind;
}

class OkButtonListener implements View.OnClickListener {
    private final Dialog dialog;

    public OkButtonListener( Dialog dialog ) {
        this.dialog = dialog;
    }

    @Override
    public void onClick( View v ) {
        // A blank or whitespace-only name does nothing, and the dialog stays open.
        if (nameInput.getText().toString().trim().length()>0) {
            selectedPath=currentDir+"/"+nameInput.getText().toString();
            // In mode 2 the name is used as typed, with no .xml suffix added.
            if (mode==2) shareFile(selectedPath); else {
                selectedPath=currentDir+"/"+nameInput.getText().toString();
                // ".xml" is appended only when the name lacks it in any letter case, e.g. "notes"
                // becomes currentDir/notes.xml while "A.Xml" is kept.
                if (!selectedPath.toUpperCase().endsWith(".XML")) {
                    if (!selectedPath.toLowerCase().endsWith(".xml")) selectedPath=selectedPath+".xml";
                }
                // TargetDataManager receives the save flag, the mode and the full path, and
                // startLoad begins its work.
                TargetDataManager tp=new TargetDataManager(context, saving, mode, selectedPath);
                tp.startLoad();
            }
            dialog.dismiss();
        }
    }
}

/**
 * Sends the file through a chooser as an ACTION_SEND stream of any type. Below SDK 24 a file Uri
 * is used. From 24 on it uses a FileProvider Uri with authority packageName + ".provider" and
 * grants read permission, since file Uris cannot be passed to other apps there.
 */
private void shareFile(String path){
        File qfile= new File(path);
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        Uri uri;
        if (Build.VERSION.SDK_INT < 24) uri=Uri.fromFile(qfile); else {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri=FileProvider.getUriForFile(context, context.getPackageName()+".provider", qfile);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.Send)));
 }

}
