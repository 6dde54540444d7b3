package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

/** Where an image is: a file location of the server, kept in the cache once fetched. */
public class ImageLocation {

    public TLRPC.FileLocation location;

    private static ImageLocation of(TLRPC.FileLocation location) {
        if (location == null) {
            return null;
        }
        ImageLocation imageLocation = new ImageLocation();
        imageLocation.location = location;
        return imageLocation;
    }

    public static ImageLocation getForUser(TLRPC.User user, boolean big) {
        if (user == null || user.photo == null) {
            return null;
        }
        return of(big ? user.photo.photo_big : user.photo.photo_small);
    }

    public static ImageLocation getForChat(TLRPC.Chat chat, boolean big) {
        if (chat == null || chat.photo == null) {
            return null;
        }
        return of(big ? chat.photo.photo_big : chat.photo.photo_small);
    }

    public static ImageLocation getForLocal(TLRPC.FileLocation location) {
        return of(location);
    }

    public static ImageLocation getForPhoto(TLRPC.PhotoSize photoSize, TLRPC.Photo photo) {
        return photoSize == null ? null : of(photoSize.location);
    }
}
