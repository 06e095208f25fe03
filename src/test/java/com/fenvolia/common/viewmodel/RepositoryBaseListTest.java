/*
 * Tests RepositoryBaseList through RepositorySelectImages and a local Remote subclass whose
 * refresh source can be swapped. results subscribes to the repository's observable and turns each
 * emitted result into its class's simple name plus the image paths, or the message for an error.
 * The calls go through Kotlin's generated $default static helpers, where the int mask marks which
 * parameters take their default values.
 */
package com.fenvolia.common.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvolia.common.browseforstuff.RepositorySelectImages;
import com.fenvolia.common.browseforstuff.SelectedImage;
import com.fenvolia.common.browseforstuff.SelectedImages;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepositoryBaseListTest {
    /**
     * JUnit makes a new test instance for each test, so changing y's path in one test does not
     * carry into the other.
     */
    private final SelectedImage x = new SelectedImage("x", "1"), y = new SelectedImage("y", "2"), z = new SelectedImage("z", "3");

    /** What a result carried when it came: its kind and the paths (or the message of an error). */
    private static TestObserver<String> results(RepositoryBaseList<?, ?, SelectedImage, SelectedImages> repository) {
        // test() subscribes at once and records only the results emitted after that.
        return repository.getObservable().map(result -> {
            List<String> paths = new ArrayList<>();
            if (result.getData() != null) for (SelectedImage image : result.getData()) paths.add(image.getPath());
            // For example "Success[x, y]" from the list's toString, or "Error offline" for a
            // failed refresh.
            return result.getClass().getSimpleName() + (result instanceof RefreshResult.Error ? " " + result.getMessage() : paths);
        }).test();
    }

    @Test
    public void eachEditReachesTheInMemoryStoreAndEmitsTheWholeList() {
        RepositorySelectImages repository = new RepositorySelectImages();
        TestObserver<String> observer = results(repository);
        // Mask 2 sets bit 1, so the second parameter takes its default and the false passed here
        // is ignored.
        RepositoryBaseList.insert$default(repository, Arrays.asList(x, y), false, 2, null);
        // y is already present, so the emitted list grows only by z, to [x, y, z].
        RepositoryBaseList.insert$default(repository, Arrays.asList(y, z), false, 2, null);
        y.setPath("y2");
        // The changed path of y shows up in place: [x, y2, z].
        RepositoryBaseList.update$default(repository, y, false, 2, null);
        RepositoryBaseList.delete$default(repository, x, false, 2, null);
        // Replace swaps the whole list, so the order given wins: [z, x].
        RepositoryBaseList.replace(repository, Arrays.asList(z, x), false, 2, null);
        assertEquals(Arrays.asList("Success[x, y]", "Success[x, y, z]", "Success[x, y2, z]", "Success[y2, z]", "Success[z, x]"), observer.values());
        // Mask 1 defaults the only optional parameter; the stored list equals the last
        // replacement.
        assertEquals(Arrays.asList(z, x), RepositoryBaseList.get$default(repository, false, 1, null).blockingGet());
    }

    /** A list kept in memory and refreshed from a source that may fail. */
    static final class Remote extends RepositoryBaseList<ObservableItemStore<SelectedImage, SelectedImages>, DataSource<SelectedImage, SelectedImages>, SelectedImage, SelectedImages> {
        final ObservableItemStore<SelectedImage, SelectedImages> cache = new ObservableItemStore<>(new SelectedImages());
        /**
         * Set before each refresh to the success or the failure the test wants.
         */
        Single<SelectedImages> source;
        /**
         * Reads return the current source; writes complete at once without touching anything.
         */
        final DataSource<SelectedImage, SelectedImages> refresher = new DataSource<SelectedImage, SelectedImages>() {
            public Single<SelectedImages> observeItems() { return source; }
            public Single<SelectedImages> get() { return source; }
            public Completable insert(Collection<? extends SelectedImage> items) { return Completable.complete(); }
            public Completable update(Collection<? extends SelectedImage> items) { return Completable.complete(); }
            public Completable replace(Collection<? extends SelectedImage> items) { return Completable.complete(); }
            public Completable delete(SelectedImage item) { return Completable.complete(); }
        };

        protected SelectedImages createItems() { return new SelectedImages(); }
        public ObservableItemStore<SelectedImage, SelectedImages> getDataSourceCache() { return cache; }
        public DataSource<SelectedImage, SelectedImages> getDataSourceRefresher() { return refresher; }
    }

    @Test
    public void refreshCopiesTheRefreshedItemsIntoTheCacheOrReportsTheError() {
        Remote repository = new Remote();
        TestObserver<String> observer = results(repository);
        SelectedImages remote = new SelectedImages();
        remote.addAll(Arrays.asList(x, y));
        repository.source = Single.just(remote);
        // Succeeds and copies x and y into the cache, which emits them.
        RepositoryBaseList.refreshItems$default(repository, false, 1, null);
        repository.source = Single.error(new IOException("offline"));
        // The failure is emitted as an Error result and leaves the cache as it was.
        RepositoryBaseList.refreshItems$default(repository, false, 1, null);
        assertEquals(Arrays.asList("Success[x, y]", "Error offline"), observer.values());
        assertEquals(Arrays.asList(x, y), repository.cache.getItems());
        // The cache holds its own list, not the object the source returned.
        assertTrue(repository.cache.getItems() != remote);
    }
}
