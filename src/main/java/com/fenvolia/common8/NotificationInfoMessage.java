/*
 * Describes one messaging-style notification entry: sender, text, timestamp and optional image. It
 * turns these into an android MessagingStyle.Message on the first getMessage call and caches the
 * result. MessageBuilder checks the content, asks the person to build the Message from text and
 * time, and then attaches the image as data. Constructors that omit arguments default the sender
 * to a new NotificationInfoPerson with the same useHtml and the time to the current clock.
 * Building never reads this class's useHtml. Only the person's own flag affects formatting, so
 * calling setUseHtml here later has no effect on the built message.
 */
package com.fenvolia.common8;

import android.app.Notification.MessagingStyle.Message;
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

@Keep
public final class NotificationInfoMessage {
    private boolean useHtml;
    private final NotificationInfoPerson person;

    public NotificationInfoMessage() {
        // Mask 31 sets all five bits: no HTML, a fresh person with an empty name, no text or
        // image, and the time taken now.
        this(false, null, null, 0, null, 31, null);
    }

    public NotificationInfoMessage(boolean useHtml) {
        this(useHtml, null, null, 0, null, 30, null);
    }

    public NotificationInfoMessage(boolean useHtml, NotificationInfoPerson notificationInfoPerson) {
        this(useHtml, notificationInfoPerson, null, 0, null, 28, null);
    }

    public NotificationInfoMessage(boolean useHtml, NotificationInfoPerson notificationInfoPerson, String text) {
        this(useHtml, notificationInfoPerson, text, 0, null, 24, null);
    }

    public NotificationInfoMessage(boolean useHtml, NotificationInfoPerson notificationInfoPerson, String text, long time) {
        this(useHtml, notificationInfoPerson, text, time, null, 16, null);
    }

    /**
     * The Message is built once, on the first getMessage call, and reused afterwards. Because it
     * is transient, a deserialized copy rebuilds it when first asked.
     */
    private final transient Lazy message$delegate = LazyKt.lazy(new MessageBuilder());
    private final String text;
    private final long time;
    private final String image;

    final class MessageBuilder extends Lambda<Message> implements Function0<Message> {
        MessageBuilder() {
            super(0);
        }

        @Override
        public Message invoke() {
            return buildMessage();
        }

        /**
         * Returns null below API 24. With an image "pic" and null text, the text becomes "" so an
         * image-only message is still built. An empty image string skips that substitution, yet it
         * still counts as present in the check that follows.
         */
        public final Message buildMessage() {
            try {
                if (AndroidVersion.isBelow(24)) {
                    return null;
                }
                String image = getImage();
                String text;
                if (image != null && image.length() > 0) {
                    text = getText();
                    if (text == null) {
                        text = "";
                    }
                } else {
                    text = getText();
                }
                // Throws only when both text and image are null. An empty text or an empty image
                // passes.
                if (text == null && getImage() == null) {
                    throw new NotificationException("Message must have either text or image");
                }
                Message message = getPerson().getMessage(text, getTime());
                String messageImage = getImage();
                // The person returns null below API 24, so this check also guards the case where
                // no Message was produced.
                if (messageImage != null && message != null) {
                    // The image is resolved through ImageManager to a local data URI and attached
                    // with the wildcard image MIME type.
                    message.setData("image/*", ImageManager.getImageLocalDataUri(CommonHelpers.getApp(), messageImage));
                }
                return message;
            } catch (Throwable throwable) {
                // Any Throwable, checked ones included, propagates unchanged through invoke, which
                // declares none. Type inference makes the compiler treat the call as throwing a
                // RuntimeException.
                throw this.<RuntimeException>throwUnchecked(throwable);
            }
        }

        // Rethrows checked exceptions without declaring them
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException throwUnchecked(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    public NotificationInfoMessage(boolean useHtml, NotificationInfoPerson person, String text, long time, String image) {
        this.useHtml = useHtml;
        this.person = person;
        this.text = text;
        this.time = time;
        this.image = image;
    }

    // Each set bit of mask replaces the matching argument with its default value
    public NotificationInfoMessage(boolean useHtml, NotificationInfoPerson person, String text, long time, String image, int mask, DefaultConstructorMarker marker) {
        // The default person uses the already-resolved useHtml and mask 62, so its name is "". The
        // default time is read when the object is built, not when the Message is built. For
        // example, (true, p, "hi") passes mask 24, giving the current time and a null image.
        this((mask & 1) != 0 ? false : useHtml, (mask & 2) != 0 ? new NotificationInfoPerson((mask & 1) != 0 ? false : useHtml, null, null, false, false, null, 62, null) : person, (mask & 4) != 0 ? null : text, (mask & 8) != 0 ? CommonHelpers.currentTimeMillis() : time, (mask & 16) != 0 ? null : image);
    }

    public final String getImage() {
        return this.image;
    }

    public final NotificationInfoPerson getPerson() {
        return this.person;
    }

    public final String getText() {
        return this.text;
    }

    public final long getTime() {
        return this.time;
    }

    public final boolean getUseHtml() {
        return this.useHtml;
    }

    public final void setUseHtml(boolean useHtml) {
        this.useHtml = useHtml;
    }

    /**
     * Kotlin property metadata for the delegated message. getMessage looks it up, but the value
     * comes only from the Lazy.
     */
    static final /* synthetic */ KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(NotificationInfoMessage.class), "message", "getMessage()Landroid/app/Notification$MessagingStyle$Message;"))};

    /**
     * Returns the cached Message, or null below API 24. If building throws, the error reaches the
     * caller here.
     */
    public final Message getMessage() {
        Lazy lazy = this.message$delegate;
        KProperty property = $$delegatedProperties[0];
        return (Message) lazy.getValue();
    }
}
