/*
 * Stores one saved place for prayer-time calculation, along with calculation settings derived from
 * a preference code, and saves places with Java serialization in app-private files. A single place
 * goes to a file named after its position, and the whole list goes to one shared list file.
 * Loading the list repairs each entry's title, preference, adjustments, position, regional flag
 * and derived settings. It then leaves exactly one entry as the default and writes the list back
 * if either step changed anything. The regional flag must be set before the preference is applied,
 * because code "3" resolves differently depending on it.
 */
package com.evvara.skyprayers;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

class PrayLocation implements Serializable{

/**
 * Fixed so that earlier saved files still deserialize while the fields stay compatible; changing
 * it makes old files fail to load, which the loaders turn into null or an empty list.
 */
private static final long serialVersionUID=46548976L;

    private static final double ADD_DAWADMI_LAT = 24.5;
    private static final double ADD_DAWADMI_LNG = 44.4;
    /**
     * Places at or within this many kilometres of the reference point count as in the region,
     * which sets umm to true.
     */
    private static final double ARABIA_METHOD_RADIUS_KM = 1500.0;
    
double latitude;
double longitude;
boolean onFlight;
CharSequence prefValue;
int method;
double asrm;
int moonsighting;
String title;
boolean main;
boolean geo;
boolean defaultLocation;
String[] adjValue;
int position;
String syria;
boolean autoAdded;
boolean umm;
 
/**
 * umm is computed before setPrefValue because code "3" maps to different settings depending on it;
 * the title defaults to the coordinates as text.
 */
public PrayLocation(double lat, double lng, int pos, Boolean onflight, CharSequence pref) {
    latitude = lat;
    longitude = lng;
    position = pos;
    geo = false;
    onFlight = onflight;
    title = lat+", "+lng;
    umm=isArabia();
    setPrefValue(pref);
    defaultLocation = false; 
    adjValue = new String[]{"0:9","0:9","0:9","0:9","0:9"};
}



/**
 * Reads the single place that SaveToFile wrote under "location"+pos. Every failure (missing file,
 * bad stream header, I/O error, unknown class) gives null instead of an exception, so callers must
 * check for null.
 */
public static PrayLocation LoadPrayLocation(Context ctx, int pos){
    FileInputStream fis;
    try {
        fis = ctx.openFileInput("location"+pos);
    }catch (FileNotFoundException e){
        return null;
    }
    ObjectInputStream ois;
    try {
        ois = new ObjectInputStream(fis);
    } catch (IOException e) {
        try { fis.close(); } catch (IOException ignored) { }
        return null;
    }
    PrayLocation pLocation;
    try (ois) {
        pLocation = (PrayLocation) ois.readObject();
    } catch (IOException e) {
        return null;
    } catch (ClassNotFoundException e) {
        return null;
    }
    return pLocation;
}

/**
 * Replaces the contents of the shared "PrayList" file with the whole list. Returns false for a
 * null context or on any I/O failure.
 */
public static boolean SavePrayList(Context ctx, ArrayList<PrayLocation> pL){
    if (ctx != null){
        FileOutputStream fos;
        try {
            fos = ctx.openFileOutput("PrayList", Context.MODE_PRIVATE);
        } catch (FileNotFoundException e){
            e.printStackTrace();
            return false;
        }
        ObjectOutputStream os;
        try (fos) {
            os = new ObjectOutputStream(fos);
            os.writeObject(pL);
            os.close();
            return true;
        }catch (IOException e){
            e.printStackTrace();
            return false;
        }
    }

    return false; 
}

/**
 * Keeps the first entry flagged as default and clears the flag on later ones; if none is flagged,
 * the first entry becomes the default. Example: flags [false, true, true] become [false, true,
 * false]. Saves only when a flag changed. A null entry makes the loop throw, and loadPrayList
 * catches that.
 */
private static void ensureDefaultExists(Context ctx, ArrayList<PrayLocation> pL){
    if (pL == null || pL.isEmpty()){
        return;
    }
    boolean changed = false;
    boolean defaultFound = false;
    for (PrayLocation location : pL) {
        if (location.isDefaultLocation()) {
            if (!defaultFound) {
                defaultFound = true;
            } else {
                location.setDefaultLocation(false);
                changed = true;
            }
        }
    }
    if (!defaultFound) {
        pL.get(0).setDefaultLocation(true);
        changed = true;
    }
    if (changed){
        SavePrayList(ctx, pL);
    }
}








/**
 * Haversine great-circle distance to the fixed reference point: miles radius times the angle gives
 * miles, times 1609 gives metres, and dividing by 1000 gives kilometres. A distance of exactly
 * 1500 km still returns true.
 */
private boolean isArabia(){

    LatLng correctSpot = new LatLng(latitude, longitude);
    LatLng AddDawadmi = new LatLng(ADD_DAWADMI_LAT, ADD_DAWADMI_LNG);
    final double EARTH_RADIUS_MILES = 3958.75;
    final double MILES_TO_METERS = 1609;
    double dLat = Math.toRadians(AddDawadmi.latitude - correctSpot.latitude);
    double dLng = Math.toRadians(AddDawadmi.longitude - correctSpot.longitude);
    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(correctSpot.latitude))
            * Math.cos(Math.toRadians(AddDawadmi.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    double distance_km = EARTH_RADIUS_MILES * c * MILES_TO_METERS / 1000;
    return !(distance_km > ARABIA_METHOD_RADIUS_KM);
}



/**
 * Repairs the entries before fixing the default flag, and each step may rewrite the file. A
 * missing file gives an empty list silently; a read, cast or null-pointer failure is logged and
 * also gives an empty list.
 */
public static ArrayList<PrayLocation> loadPrayList(Context ctx){
    try (FileInputStream fis = ctx.openFileInput("PrayList")) {
        ObjectInputStream ois = new ObjectInputStream(fis);
        ArrayList<PrayLocation> pL = (ArrayList<PrayLocation>) ois.readObject();
        ois.close();
        if (pL == null) return new ArrayList<>();
        normalizeLoadedLocations(ctx, pL);
        ensureDefaultExists(ctx, pL);
        return pL;
    } catch (FileNotFoundException e){
        return new ArrayList<>();
    } catch (IOException | ClassNotFoundException | NullPointerException e) {
        Log.e("PrayLocation", "Error loading pray list", e);
        return new ArrayList<>();
    }
}

// Fills in missing stored fields and re-derives the calculation settings; returns true if anything changed.
private boolean normalizeAfterLoad(int positionIndex){
    boolean changed = false;
    if (title == null || title.length() == 0){
        title = latitude + ", " + longitude;
        changed = true;
    }
    if (prefValue == null){
        prefValue = prefValueFromStoredMethod();
        changed = true;
    }
    if (adjValue == null || adjValue.length < 5){
        adjValue = new String[]{"0:9","0:9","0:9","0:9","0:9"};
        changed = true;
    }
    // Forces the stored position to the entry's list index, so it matches the file name that
    // SaveToFile uses.
    if (position != positionIndex){
        position = positionIndex;
        changed = true;
    }
    String pref = prefValue.toString();
    // Stored values that already equal the Umm al-Qura settings under code "3" keep umm true even
    // outside the radius. Without this, re-applying the code would switch them to the Shia values.
    boolean isShiaPref = "3".equals(pref)
            && method == 4
            && Math.abs(asrm) < 1e-4
            && moonsighting == 0;
    boolean isArabiaPref = isArabia() || isShiaPref;
    if (umm != isArabiaPref){
        umm = isArabiaPref;
        changed = true;
    }
    // setPrefValue overwrites these three fields, so the old values are kept to detect whether
    // re-deriving them changed anything.
    int oldMethod = method;
    double oldAsrm = asrm;
    int oldMoon = moonsighting;
    setPrefValue(pref);
    if (oldMethod != method
            || Math.abs(oldAsrm - asrm) > 1e-4
            || oldMoon != moonsighting
            || !pref.equals(prefValue.toString())){
        changed = true;
    }
    return changed;
}

/**
 * Null entries are skipped and left in the list; the list is saved once at the end if any entry
 * changed.
 */
private static void normalizeLoadedLocations(Context ctx, ArrayList<PrayLocation> pL){
    boolean changed = false;
    for (int i = 0; i < pL.size(); i++){
        PrayLocation loc = pL.get(i);
        if (loc != null){
            changed |= loc.normalizeAfterLoad(i);
        }
    }
    if (changed){
        SavePrayList(ctx, pL);
    }
}

/**
 * Counts through loadPrayList, so counting can also rewrite the stored list when repairs are
 * needed.
 */
public static int numberOfLocations(Context ctx){
    ArrayList<PrayLocation> prayList = loadPrayList(ctx);
    return prayList.size();
} 

/**
 * Maps stored calculation fields to a prefValue when the saved preference is missing.
 */
private String prefValueFromStoredMethod(){
    // Whole asrm values are compared exactly, while 0.57 needs a tolerance; any combination
    // matching none of these falls back to "0".
    if (method == 1 && asrm == 1 && moonsighting == 1){
        return "0";
    }
    if (method == 1 && asrm == 1 && moonsighting == 3){
        return "1";
    }
    if (method == 1 && asrm == 0 && moonsighting == 2){
        return "2";
    }
    if (method == 4 && asrm == 0 && moonsighting == 0){
        return "3"; // umm al-qura
    }
    if (method == 0 && Math.abs(asrm - 0.57) < 1e-4 && moonsighting == 2){
        return "4"; // shia
    }
    return "0";
}



/**
 * The file name follows the current position, so after a position change this writes to a
 * different file.
 */
public boolean SaveToFile(Context ctx){
        FileOutputStream fos;
        try {
            fos = ctx.openFileOutput("location"+position, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e){
            return false;
        }
            try (fos) {ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(this);
                os.close();
            }
            catch (IOException e){
                System.out.println("IO Exception!");
                return false;
            }
            return true;
    }


public double getAsrMethod(){
	return asrm;
}

public double getLatitude(){
	return latitude;
}


public double getLongitude(){
	return longitude;
}

public int getMethod(){
    return method;
}

public int getMoon(){
	return moonsighting;
}

public Boolean getOnFlight(){
	return onFlight;
}

public CharSequence getPrefValue(){
return prefValue;
}

public String getSyria(){
	return syria;
}

public String getTitle(){
	return title;
}

public Boolean isDefaultLocation(){
	return defaultLocation;
}

/**
 * True when the Shia preference ("4") is selected.
 */
public boolean isShia(){
	return "4".equals(prefValue);
}



public void setDefaultLocation(boolean defaultLoc){
	defaultLocation = defaultLoc;
}



/**
 * A null code becomes "0". Code "3" gives the Umm al-Qura values only when umm is true and
 * otherwise the same values as "4". Any unknown code gives method 4, asrm 1, moonsighting 0.
 */
public void setPrefValue(CharSequence pref){
    if (pref == null) pref="0";
	prefValue=pref;
    if (prefValue.equals("0")) {
        method = 1;
        asrm = 1;
        moonsighting = 1;
    }
    else
    if (prefValue.equals("1")) {
        method = 1;
        asrm = 1;
        moonsighting = 3;
    }
    else
    if (prefValue.equals("2")) {
        method = 1;
        asrm = 0;
        moonsighting = 2;
    }
    else
    if (prefValue.equals("3")&&umm) {// umm al-qura
        method = 4;
        asrm = 0;
        moonsighting = 0;
    }
    else
    if (prefValue.equals("4")||((prefValue.equals("3"))&&(!umm))) {//shia
        method = 0;
        asrm = 0.57;
        moonsighting = 2;

    }
    else {
        method = 4;
        asrm = 1;
        moonsighting = 0;
    }

}

public void setSyria(String syr){
	syria = syr;
}

public void setTitle(String tit){
	title = tit;	
}
}
