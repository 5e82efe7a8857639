package droid.atom.videophotocollage.image;

/**
 * One album: its bucket id, its name (title) and the path of its newest image (coverPath). Keys are equal
 * when their bucket ids are, so a list keeps one key per album.
 */
public class CacheKey {
    public int bucketId;
    public String title;
    public String coverPath;

    public CacheKey(int bucketId, String title, String coverPath) {
        this.bucketId = bucketId;
        this.title = title;
        this.coverPath = coverPath;
    }

    @Override
    public boolean equals(Object o) {
        // Title and cover are ignored, and hashCode uses the same id, so hashed collections agree
        // with equals.
        return o instanceof CacheKey && ((CacheKey) o).bucketId == bucketId;
    }

    @Override
    public int hashCode() {
        return bucketId;
    }
}
