/*
 * Loads an installed icon pack's appfilter definition and exposes its component-to-drawable
 * mappings as an Observable of IconPackEntry values. The Resources of the pack's package are
 * fetched lazily through the manager's context and reused for parsing and bitmap loading.
 * getEntriesAsync moves to a background Single; the synchronized loadEntries then parses the
 * appfilter XML, from res/xml or else from the assets. It caches the result, and later calls
 * replay that cache unless force is set. Parsing also collects the background, mask and upon
 * bitmaps and the scale factor. packageName must be set before any loading, since every resource
 * lookup uses it.
 */
package com.fenvolia.common.iconpack;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fenvolia.common.dialogs.picker.IconPackRequestHandler;

import com.fenvolia.reactive.rx.util.UtilRx;

import io.reactivex.Observable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Icon Pack Handler
 */
public class IconPack {
    public String packageName;
    public String label;
    /**
     * A component of the icon pack together with the drawable it uses
     */
    public class IconPackEntry{
        private IconPack pack;
        private String component;
        private String drawable;

        public IconPackEntry(IconPack pack, String component, String drawable) {
            this.pack = pack;
            this.component = component;
            this.drawable = drawable;
        }

        /**
         * Built only from the pack's package name and this entry's drawable name; the component
         * plays no part.
         */
        public String getIconName() {
            return IconPackRequestHandler.buildUri(pack.packageName, drawable).toString();
        }

        public String getDrawableName() {
            return drawable;
        }
    }
    private static Drawable fallbackDrawable;
    /**
     * A cache used internally for quickly looking up what a component should
     * use as its drawable
     */
    private HashMap<String, String> componentDrawables;
    /**
     * The list of loaded backgrounds
     */
    private List<Bitmap> backgrounds;
    /**
     * Optional mask
     */
    private Bitmap maskBitmap;
    /**
     * Optional upon add-on
     */
    private Bitmap uponBitmap;
    /**
     * The scaling factor which drawables the icon pack was designed for
     * specifies
     */
    private float scaleFactor;
    /**
     * The internal resources object handle. Required to actually obtain the
     * drawables
     */
    Resources resources;

    /**
     * A reference to the main icon pack manager
     */
    private IconPackManager manager;

    /**
     * The number of components the icon pack parsed
     */
    private int entryCount;

    /**
     * Set once a load attempt finishes without an exception, even if no appfilter was found. A
     * failed attempt leaves it false, so the next call parses again.
     */
    private boolean loaded;

    public IconPack(IconPackManager manager) {
        this.manager = manager;

        this.resources = null;
        this.loaded = false;
        this.componentDrawables = new HashMap<String, String>();
        this.backgrounds = new ArrayList<Bitmap>();
        this.maskBitmap = null;
        this.uponBitmap = null;
        // Default used when the appfilter has no scale tag.
        this.scaleFactor = 1.0f;
    }

    private Observable<IconPackEntry> getCachedEntries(){
        // The map is iterated when the Observable is subscribed, not when it is created.
        return Observable.fromIterable(componentDrawables.entrySet()).map(this::createEntry);
    }
    private IconPackEntry createEntry(Map.Entry entry) throws Exception {
        return new IconPackEntry(this, (String) entry.getKey(), (String) entry.getValue());
    }

    /**
     * Returns the internal resources object, and gets it if necessary
     *
     * @return Resources object
     * @throws PackageManager.NameNotFoundException
     */
    private Resources getResources() throws PackageManager.NameNotFoundException {
        // Cached after the first successful lookup. A missing package throws NameNotFoundException
        // on every call, because nothing is stored.
        if (resources == null) {
            resources = manager.getContext().getPackageManager().getResourcesForApplication(packageName);
        }
        return resources;
    }

    /**
     * Returns the entries of the icon pack, parsing it if it wasn't loaded yet
     */

    public Observable<IconPackEntry> getEntries(){
        return getEntriesAsync(false);
    }
    public Observable<IconPackEntry> getEntriesAsync(boolean force){
        // The background Single only supplies the thread; its value is passed along but
        // loadEntries ignores it.
        return UtilRx.backgroundSingle().flatMapObservable(ignored -> loadEntries(force, ignored));
    }

    /**
     * Synchronized so that parallel subscribers don't fill the shared map and bitmap fields at the
     * same time. The raw Observable it returns carries IconPackEntry values.
     */
    private synchronized Observable loadEntries(boolean force, Object ignored) throws Exception {
        if (!force && loaded) {
            return getCachedEntries();
        }

        manager.getContext().getPackageManager();
        // Only the background list is reset here. componentDrawables keeps its keys, and the
        // containsKey check below leaves those mappings as they are.
        backgrounds.clear();

        XmlPullParser xpp = null;
        InputStream open = null;
        try {

            resources = getResources();

            // The compiled res/xml/appfilter resource is preferred; getIdentifier returns 0 when
            // it is absent, which sends the lookup to the assets copy.
            int appFilterId = resources.getIdentifier("appfilter", "xml", packageName);
            if (appFilterId > 0) {
                xpp = resources.getXml(appFilterId);
            } else {
                try {
                    // The asset file is raw XML, so a namespace-aware pull parser reads it as
                    // UTF-8. If it is missing too, xpp stays null, parsing is skipped and the pack
                    // still counts as loaded.
                    open = resources.getAssets().open("appfilter.xml");
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    xpp = factory.newPullParser();
                    xpp.setInput(open, "utf-8");
                } catch (IOException e) {
                    // no appfilter.xml in the assets either
                }
            }
            if (xpp != null) {
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // Only start tags are examined; every other event just advances the parser.
                    if (eventType != XmlPullParser.START_TAG) {
                    } else if (xpp.getName().equals("iconback")) {
                        // Each attribute whose name starts with img adds one background, so img1
                        // and img2 add two, in file order. A drawable that does not load as a
                        // bitmap is skipped.
                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
                            if (xpp.getAttributeName(i).startsWith("img")) {
                                String drawableName = xpp.getAttributeValue(i);
                                Bitmap iconback = loadBitmap(drawableName);
                                if (iconback != null)
                                    backgrounds.add(iconback);
                            }
                        }
                    } else if (xpp.getName().equals("iconmask")) {
                        // Mask and upon read only a first attribute named img1. A later parse
                        // overwrites them, with null if the drawable is not a BitmapDrawable.
                        if (xpp.getAttributeCount()>0 && xpp.getAttributeName(0).equals("img1")) {
                            String drawableName = xpp.getAttributeValue(0);
                            maskBitmap = loadBitmap(drawableName);
                        }
                    } else if (xpp.getName().equals("iconupon")) {
                        if (xpp.getAttributeCount()>0 && xpp.getAttributeName(0).equals("img1")) {
                            String drawableName = xpp.getAttributeValue(0);
                            uponBitmap = loadBitmap(drawableName);
                        }
                    } else if (xpp.getName().equals("scale")) {
                        if (xpp.getAttributeCount()>0 && xpp.getAttributeName(0).equals("factor")) {
                            // A malformed factor makes Float.valueOf throw NumberFormatException.
                            // The generic catch takes it, and loaded stays false.
                            scaleFactor = Float.valueOf(xpp.getAttributeValue(0));
                        }
                    } else if (xpp.getName().equals("item")) {
                        String component = null;
                        String drawable = null;

                        // Parse the component value
                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
                            // Attribute order does not matter. A missing attribute leaves its
                            // value null, and a null component is still stored as a key.
                            if (xpp.getAttributeName(i).equals("component"))
                                component = xpp.getAttributeValue(i);
                            else if (xpp.getAttributeName(i).equals("drawable"))
                                drawable = xpp.getAttributeValue(i);
                        }

                        // Verify and insert
                        if (!componentDrawables.containsKey(component)) {
                            componentDrawables.put(component, drawable);
                            entryCount++;

                        }
                    }
                    eventType = xpp.next();
                }

            }

            loaded = true;

        } catch (PackageManager.NameNotFoundException | XmlPullParserException e) {
            // unable to load this icon pack
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            // A resource parser must be closed to release the compiled XML. The pull parser
            // interface has no close, so the asset stream is closed instead; an IOException from
            // that close leaves through the throws clause.
            if (xpp instanceof XmlResourceParser)
                ((XmlResourceParser) xpp).close();
            if (open != null)
                open.close();
        }
        // Even after a failed load this returns the cache, possibly empty, rather than an error.
        return getCachedEntries();
    }

    /**
     * Loads and returns a bitmap from the icon pack
     *
     * @param name the name of the drawable to be loaded
     * @return a bitmap
     */
    public Bitmap loadBitmap(String name) {
        Bitmap bitmap = null;
        try {
            // Fetches the pack's Resources on demand, so this works before loadEntries has run; a
            // missing package gives null.
            resources = getResources();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        // name is a drawable resource name inside the pack, such as an item's drawable attribute;
        // an id of 0 means there is no such drawable and null is returned.
        int id = resources.getIdentifier(name, "drawable", packageName);
        if (id > 0) {
            Drawable drawable = resources.getDrawable(id);
            // Drawables that are not BitmapDrawable, such as vectors or shapes, yield null.
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
                // A mutable copy lets callers draw on it without touching the bitmap held by the
                // resource drawable.
                bitmap = bitmap.copy(bitmap.getConfig(), true);
            }
        }

        return bitmap;
    }

}
