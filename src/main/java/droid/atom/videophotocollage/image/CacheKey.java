package droid.atom.videophotocollage.image;

/**
 * One album: its bucket id, its name (title) and the path of its newest image (tag). Keys are equal
 * when their bucket ids are, so a list keeps one key per album.
 */
public class CacheKey {
    public int bucketId;
    public String title;
    public String tag;

    public CacheKey(int bucketId, String title, String tag) {
        this.bucketId = bucketId;
        this.title = title;
        this.tag = tag;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CacheKey && ((CacheKey) o).bucketId == bucketId;
    }

    @Override
    public int hashCode() {
        return bucketId;
    }
}
