/*
 * Describes a conversation participant: display name, icon image, bot and important flags, and a
 * URI. It builds the MessagingStyle.Message for a given text and time. getMessage formats the text
 * and chooses the sender form by API level. From API 28 the sender is an android Person that
 * PersonBuilder creates lazily once. From 24 to 27 it is the formatted name as a CharSequence, and
 * below 24 the result is null. The mask constructor defaults the name to "" instead of null, so an
 * unnamed person still has a non-null name and key.
 */
package com.fenvolia.common8;

import android.annotation.TargetApi;
import android.app.Notification.MessagingStyle.Message;
import android.app.Person;
import android.support.annotation.Keep;

import com.fenvolia.common.CommonHelpers;
import com.fenvolia.common.web.ImageManager;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

@TargetApi(28)
@Keep
public final class NotificationInfoPerson {
    static final /* synthetic */ KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(NotificationInfoPerson.class), "person", "getPerson()Landroid/app/Person;"))};
    private final String image;
    private final boolean isBot;
    private final boolean isImportant;
    private final String name;
    private final String uri;
    /**
     * This flag can change, but the Person is cached. After its first build, a new value affects
     * only text formatting in getMessage, not the Person's displayed name.
     */
    private boolean useHtml;

    public NotificationInfoPerson() {
        // Mask 63 sets all six bits: no HTML, name "", no image or URI, and both flags false.
        this(false, null, null, false, false, null, 63, null);
    }

    public NotificationInfoPerson(boolean useHtml) {
        this(useHtml, null, null, false, false, null, 62, null);
    }

    public NotificationInfoPerson(boolean useHtml, String name) {
        this(useHtml, name, null, false, false, null, 60, null);
    }

    public NotificationInfoPerson(boolean useHtml, String name, String image) {
        this(useHtml, name, image, false, false, null, 56, null);
    }

    public NotificationInfoPerson(boolean useHtml, String name, String image, boolean isBot) {
        this(useHtml, name, image, isBot, false, null, 48, null);
    }

    public NotificationInfoPerson(boolean useHtml, String name, String image, boolean isBot, boolean isImportant) {
        this(useHtml, name, image, isBot, isImportant, null, 32, null);
    }

    /**
     * The Person is built on first use, only on the API 28 path, and is then reused for every
     * later message.
     */
    private final transient Lazy person$delegate = LazyKt.lazy(new PersonBuilder());

    final class PersonBuilder extends Lambda<Person> implements Function0<Person> {
        PersonBuilder() {
            super(0);
        }

        @Override
        public Person invoke() {
            return buildPerson();
        }

        public final Person buildPerson() {
            Person.Builder builder = new Person.Builder();
            // The displayed name is formatted according to useHtml. The key is the value given
            // as uri (ArgsNotificationInfoMessaging passes the message key there), else the raw
            // name. The icon is loaded by ImageManager from the image value at the helper's icon
            // size for both width and height.
            return builder.setName(NotificationTextHelper.formatText(getName(), getUseHtml())).setKey(getUri() != null ? getUri() : getName()).setBot(isBot()).setImportant(isImportant()).setIcon(ImageManager.getIcon(CommonHelpers.getApp(), getImage(), Integer.valueOf(NotificationTextHelper.getIconSize()), Integer.valueOf(NotificationTextHelper.getIconSize()))).build();
        }
    }

    public NotificationInfoPerson(boolean useHtml, String name, String image, boolean isBot, boolean isImportant, String uri) {
        this.useHtml = useHtml;
        this.name = name;
        this.image = image;
        this.isBot = isBot;
        this.isImportant = isImportant;
        this.uri = uri;
    }

    // Each set bit of mask replaces the matching argument with its default value
    public NotificationInfoPerson(boolean useHtml, String name, String image, boolean isBot, boolean isImportant, String uri, int mask, DefaultConstructorMarker marker) {
        // The marker argument is ignored. Each bit replaces one parameter in order. For example,
        // mask 62, which NotificationInfoMessage uses, keeps only useHtml and sets name to "",
        // image and URI to null, and both flags to false.
        this((mask & 1) != 0 ? false : useHtml, (mask & 2) != 0 ? "" : name, (mask & 4) != 0 ? null : image, (mask & 8) != 0 ? false : isBot, (mask & 16) != 0 ? false : isImportant, (mask & 32) != 0 ? null : uri);
    }

    public final String getImage() {
        return this.image;
    }

    public final String getName() {
        return this.name;
    }

    public final String getUri() {
        return this.uri;
    }

    public final boolean getUseHtml() {
        return this.useHtml;
    }

    public final boolean isBot() {
        return this.isBot;
    }

    public final boolean isImportant() {
        return this.isImportant;
    }

    public final void setUseHtml(boolean useHtml) {
        this.useHtml = useHtml;
    }

    public final Message getMessage(String text, long time) {
        if (AndroidVersion.isBelow(24)) {
            return null;
        }
        // A null result from formatting becomes "", so the Message never receives null text.
        CharSequence formattedText = NotificationTextHelper.formatText(text, useHtml);
        if (formattedText == null) {
            formattedText = "";
        }
        // Person senders are only available from API 28 on
        if (AndroidVersion.isAtLeast(28)) {
            return new Message(formattedText, time, getPerson());
        }
        // The API 24 to 27 path: the sender is the formatted name rather than a Person, so the
        // image, key, URI and flags are not used.
        return new Message(formattedText, time, NotificationTextHelper.formatText(name, useHtml));
    }

    /**
     * Calling this builds the Person, and its icon load, on first use only.
     */
    private final Person getPerson() {
        Lazy lazy = this.person$delegate;
        KProperty property = $$delegatedProperties[0];
        return (Person) lazy.getValue();
    }
}
