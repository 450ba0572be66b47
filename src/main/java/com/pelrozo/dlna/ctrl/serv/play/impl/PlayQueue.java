package com.pelrozo.dlna.ctrl.serv.play.impl;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.db.Database;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackQueue.ShuffleMode;
import com.pelrozo.dlna.ctrl.serv.play.QueueItem;
import com.pelrozo.dlna.ctrl.serv.play.QueueListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.Binder2;
import unnamed.Checks;
import unnamed.IdSequence;
import unnamed.InternalException;
import unnamed.TypeChecks;

/**
 * Provides queue operations independent of rendering targets.
 */
public final class PlayQueue {

    /**
     * Index value when none are selected.
     */
    protected static int NO_INDEX = -1;

    /**
     * Strategy choosing the items in play order.
     */
    public abstract class SelectionStrategy {

        /**
         * Inner, non-static class: each strategy works directly on its owning queue's queue,
         * currentItem and currentIndex.
         */
        protected SelectionStrategy() {
        }

        /**
         * Select the active item.
         */
        public abstract QueueItem chooseItem();

        /**
         * Move backwards.
         * 
         * @param currentItem The current item.
         */
        public abstract QueueItem choosePrevious(final QueueItem currentItem);

        /**
         * Move forward.
         * 
         * @param currentItem The current item.
         */
        public abstract QueueItem chooseNext(final QueueItem currentItem);
    }

    /**
     * Plays items in list order. Going past either end clears the current position instead of
     * wrapping, except that previous with no current item jumps to the last one.
     */
    public final class OrderedStrategy extends PlayQueue.SelectionStrategy {

        /**
         * Parent queue instance.
         */
        private PlayQueue owner;

        /**
         * Java class name.
         */
        private String className = getClass().getName();

        /**
         * Java logger.
         */
        private Logger logger;

        /**
         * Constructs a new ordered strategy.
         */
        public OrderedStrategy() {
            this.owner = PlayQueue.this;
            this.logger = Logger.getLogger(this.className);
            this.logger.log(Level.FINE, "Object constructed : ", this);
        }

        @Override
        public final QueueItem chooseItem() {
            this.logger.entering(this.className, "selectItem()");

            QueueItem current = null;

            // On an empty queue nothing changes and null is returned.
            if (!this.owner.queue.isEmpty()) {
                current = this.owner.queue.get(0);
                // Restarting from the top clears the first item's played flag.
                current.setPlayed(false);
                this.owner.currentItem = current;
                this.owner.currentIndex = 0;
            }

            this.logger.exiting(this.className, "selectItem()");
            return current;
        }

        @Override
        public final QueueItem choosePrevious(QueueItem currentItem) {
            QueueItem current = null;
            this.logger.entering(this.className, "previous()");

            // With no current item, stepping back starts from the last item.
            if (currentItem == null) {
                this.logger.entering(this.className, "selectItem()");
                if (!this.owner.queue.isEmpty()) {
                    this.owner.currentIndex = this.owner.queue.size() - 1;
                    current = this.owner.queue.get(this.owner.queue.size() - 1);
                    current.setPlayed(false);
                    this.owner.currentItem = current;
                }
                this.logger.exiting(this.className, "selectItem()");
            } else {
                final int index = this.owner.queue.indexOf(currentItem);
                if (index > 0){
                    this.owner.currentIndex = index - 1; 
                    this.owner.currentItem = this.owner.queue.get(this.owner.currentIndex);
                    current = this.owner.currentItem;
                } else if (index == 0) {
                    this.owner.currentItem = null;
                    this.owner.currentIndex = NO_INDEX;
                } else {
                    // The current item is no longer queued. One slot before the old index is used,
                    // capped to the new end. Example: old index 3 and 2 items left gives min(2, 1)
                    // = 1.
                    if (!this.owner.queue.isEmpty()) {
                        final int newIndex = Math.min(this.owner.currentIndex - 1, this.owner.queue.size() - 1);
                        // When the result is below 0, the position is left as it was and the
                        // current item is returned unchanged.
                        if (newIndex > NO_INDEX) {
                            this.owner.currentItem = this.owner.queue.get(newIndex);
                            this.owner.currentIndex = newIndex;
                        }
                        current = this.owner.currentItem;                        
                    }
                }
            }

            this.logger.exiting(this.className, "previous()", current);
            return current;
        }

        @Override
        public final QueueItem chooseNext(QueueItem currentItem) {
            QueueItem current = null;
            this.logger.entering(this.className, "next()");

            // With no current item, playback starts at the first item.
            if (currentItem == null) {
                current = chooseItem();
            } else {
                final int index = this.owner.queue.indexOf(currentItem);

                if (index >= 0) {
                    // At or past the last index, playback ends: the position is cleared and null
                    // is returned.
                    if (index >= this.owner.queue.size() - 1) {
                        this.owner.currentItem = null;
                        this.owner.currentIndex = NO_INDEX;
                    } else {
                        this.owner.currentIndex = index + 1; 
                        this.owner.currentItem = this.owner.queue.get(this.owner.currentIndex);
                        current = this.owner.currentItem;
                    }
                } else if (!this.owner.queue.isEmpty()) {
                    if (this.owner.currentIndex > NO_INDEX && this.owner.currentIndex <= this.owner.queue.size() - 1) {
                        this.owner.currentItem = this.owner.queue.get(this.owner.currentIndex);
                    }
                    current = this.owner.currentItem;            
                }
            }
            this.logger.exiting(this.className, "next()", current);
            return current;
        }
    }

    /**
     * Implements a strategy for randomly selecting the next item.
     *
     * @see PlayQueue
     */
    public final class ShuffleStrategy extends PlayQueue.SelectionStrategy {

        /**
         * Parent queue instance.
         */
        private PlayQueue owner;

        /**
         * Random number generator.
         */
        private Random random = new Random();

        /**
         * Constructs a new shuffle order.
         */
        public ShuffleStrategy() {
            this.owner = PlayQueue.this;
            this.owner.logger.log(Level.FINE, "Object constructed : ", this);
        }

        @Override
        public final QueueItem chooseItem() {
            this.owner.logger.entering(this.owner.className, "selectItem()");
            QueueItem current = null;

            // An existing current item is kept; a random one is chosen only when there is none.
            if (this.owner.currentItem != null) {
                current = this.owner.currentItem;
            } else {
                if (!this.owner.queue.isEmpty()) {
                    // nextInt(size) gives 0..size-1. Unlike OrderedStrategy, the played flag is
                    // not changed here.
                    this.owner.currentIndex = this.random.nextInt(this.owner.queue.size());
                    current = this.owner.queue.get(this.owner.currentIndex);
                    this.owner.currentItem = current;
                }
            }

            this.owner.logger.exiting(this.owner.className, "selectItem()", current);
            return current;
        }

        /**
         * The argument is ignored. The newest history entry is used, which after the queue's
         * previous has dropped one entry is the item played before.
         */
        @Override
        public final QueueItem choosePrevious(QueueItem currentItem) {
            this.owner.logger.entering(this.owner.className, "previous()");
            QueueItem current = null;
            if (!this.owner.history.isEmpty()) {
                current = this.owner.history.get(this.owner.history.size() - 1);
                this.owner.currentItem = current;
                // Gives NO_INDEX (-1) if that item has since been dequeued.
                this.owner.currentIndex = this.owner.queue.indexOf(this.owner.currentItem);
            }
            this.owner.logger.exiting(this.owner.className, "previous()", current);
            return current;
        }
    
        @Override
        public final QueueItem chooseNext(QueueItem currentItem) {
            this.owner.logger.exiting(this.owner.className, "next()");
            QueueItem current = null;
            if (!this.owner.queue.isEmpty()) {
                // Picks uniformly among unplayed items. Example: flags [played, no, no, played,
                // no] give 3 candidates, and nextInt(3) = 1 selects the second unplayed one, at
                // index 2.
                int candidates = 0;
                for (final QueueItem item : this.owner.queue) {
                    if (!item.isPlayed()) {
                        candidates++;
                    }
                }
                if (candidates > 0) {
                    int selected = this.random.nextInt(candidates);
                    for (int index = 0; index < this.owner.queue.size(); index ++) {
                        current = this.owner.queue.get(index);
                        if (!current.isPlayed()) {
                            if (--selected < 0) {
                                this.owner.currentIndex = index;
                                this.owner.currentItem = current;
                                this.owner.logger.exiting(this.owner.className, "next()", current);
                                return current;
                            }
                        }
                    }
                    current = null;
                } else {
                    // Once every item is played, the flags and current position are reset and null
                    // is returned; the next call picks from the whole queue again.
                    this.owner.forgetPlayHistory(); // Start over
                }
            }
            this.owner.logger.exiting(this.owner.className, "next()", current);
            return current;
        }
    }

    /**
     * Limit of items that may be remembered as having been played.
     */
    private static int HISTORY_LIMIT = 20;

    /**
     * Java class name.
     */
    protected String className = getClass().getName();

    /**
     * Java logger.
     */
    protected Logger logger = Logger.getLogger(this.className);

    /**
     * Playback queue.
     */
    protected List<QueueItem> queue = new ArrayList<QueueItem>();

    /**
     * A limited list of items played.
     */
    protected List<QueueItem> history = new ArrayList<QueueItem>();

    /**
     * Current shuffle mode.
     */
    private ShuffleMode shuffleMode;

    /**
     * Ordering that defines the playback sequence.
     */
    private OrderedStrategy orderedStrategy = new OrderedStrategy();

    /**
     * Ordering that defines the playback sequence.
     */
    private ShuffleStrategy shuffleStrategy = new ShuffleStrategy();

    /**
     * The current item.
     */
    protected QueueItem currentItem = null;

    /**
     * Index of the current item.
     */
    protected int currentIndex = NO_INDEX;

    /**
     * Queue item id generator.
     */
    private IdSequence idGenerator = new IdSequence();

    /**
     * Listener.
     */
    private QueueListener listener;

    /**
     * Database.
     */
    private Database database;

    /**
     * Play order strategy instance.
     */
    private SelectionStrategy strategy;

    /**
     * Constructs a new play queue.
     * 
     * @param listener The listener notified of queue changes.
     */
    protected PlayQueue(final QueueListener listener) {
        // Used unchecked by every change notification, so it must not be null.
        this.listener = listener;
        this.database = DlnaServices.getInstance().getDatabase();
        // Initialize with shuffle value
        setShuffleMode(ShuffleMode.SHUFFLE_OFF);
        // A separate OrderedStrategy from the orderedStrategy field. Both read and write the same
        // owner fields, so the choice between them does not change playback order.
        this.strategy = new OrderedStrategy();

        this.logger.log(Level.FINE, "Object constructed : ", this);
    }

    /**
     * Loads the saved queue items from the database.
     * 
     * @return The prepared list of items to play from.
     */
    public final List<QueueItem> load() {
        // Appends to whatever the queue already holds; it does not clear it first. Current
        // position and history are left as they are.
        this.logger.entering(this.className, "load()");
        final List<QueueItem> loadedItems = new ArrayList<QueueItem>();

        // Validate that each item has its media file and id properly bound
        for (final QueueItem loadedItem : this.database.loadAll(QueueItem.class)) {
            // Each of the three missing bindings skips the item with a warning, so it never enters
            // the in-memory queue.
            if (loadedItem.getMediaFile() == null) {
                DlnaServices.getInstance().getNotifier().log(Level.WARNING, "queueItem.mediaFile == null.");
                continue;
            }
            if (loadedItem.getMediaFile().getItem() == null) {
                DlnaServices.getInstance().getNotifier().log(Level.WARNING, "queueItem.mediaFile.item == null.");
                continue;
            }
            if (loadedItem.getMediaFile().getId() == null) {
                DlnaServices.getInstance().getNotifier().log(Level.WARNING, "queueItem.mediaFile.id == null.");
                continue;
            }
            loadedItems.add(loadedItem);
        }

        // The listener is notified even when nothing was loaded.
        this.queue.addAll(loadedItems);

        // Notify the world
        this.listener.onQueueChanged(this.queue);

        this.logger.exiting(this.className, "load()", loadedItems.size());
        return loadedItems;
    }

    /**
     * Tells whether the queue is empty.
     * 
     * @return {@code true} if the queue holds no items.
     */
    public final boolean isEmpty() {
        return this.queue.isEmpty();
    }

    /**
     * Sets the new state of shuffling.
     * 
     * @param shuffleMode New state of shuffling.
     */
    public final void setShuffleMode(final ShuffleMode shuffleMode) {
        Checks.checkNotNull("shuffleMode", shuffleMode);
        this.logger.entering(this.className, "setShuffleMode(shuffleMode)", shuffleMode);

        // Stored before the switch, so the mode is already changed if the default branch throws.
        this.shuffleMode = shuffleMode;
        
        switch (shuffleMode) {
        case SHUFFLE_OFF:
            this.strategy = this.orderedStrategy;
            break;
            
        case SHUFFLE_ON:
            // Every switch to SHUFFLE_ON, even a repeated one, clears all played flags and the
            // current position. SHUFFLE_OFF keeps the position.
            forgetPlayHistory();
            this.strategy = this.shuffleStrategy;
            break;

        default:
            TypeChecks.throwUnexpectedValue("shuffleMode", shuffleMode);
            throw new InternalException(shuffleMode.toString());
        }

        this.logger.exiting(this.className, "setShuffleMode(shuffleMode)");
    }

    /**
     * Enqueue a list of media files. Files without item or id are skipped.
     * 
     * @param mediaFileList The files to add to the queue.
     * 
     * @return The items added to the queue.
     */
    public final List<QueueItem> enqueue(final List<MediaFile> mediaFileList) {
        // Null or unbound entries are skipped silently, and queue order follows list order.
        Checks.checkNotNull("mediaFileList", mediaFileList);
        this.logger.entering(this.className, "enqueue(mediaFileList)", mediaFileList);
        
        final List<QueueItem> added = new ArrayList<QueueItem>();
        for (final MediaFile file : mediaFileList) {
            // Validate that all items have their properly bound
            if (file == null || file.getItem() == null || file.getId() == null) {
                continue;
            }
            // New items start unplayed.
            final QueueItem newItem = new QueueItem(this.idGenerator.next(), file, false);

            this.queue.add(newItem);
            added.add(newItem);
        }
            
        // One save for the whole batch, done even when nothing was added; the listener is likewise
        // always notified.
        this.database.save(added);

        // Notify the world
        this.listener.onQueueChanged(this.queue);
        
        this.logger.exiting(this.className, "enqueue(mediaFileList)", added);
        return added;
    }

    /**
     * Add a new file to the end of the queue.
     * <p />
     * If the media file has no id, this method does nothing and returns
     * {@code null}.
     * 
     * @param mediaFile The file to enqueue.
     * 
     * @return The added item, or {@code null} if nothing was enqueued.
     */
    public final QueueItem enqueue(final MediaFile mediaFile) {
        Checks.checkNotNull("mediaFile", mediaFile);
        this.logger.entering(this.className, "enqueue(mediaFile)", mediaFile);

        QueueItem file = null;
        // Only the id is checked here; enqueue(List) also requires an item. Without an id nothing is
        // saved or notified and null is returned.
        if (mediaFile != null && mediaFile.getId() != null) {
            file = new QueueItem(this.idGenerator.next(), mediaFile);

            // Add to in-memory queue
            this.queue.add(file);

            // Save and notify
            this.database.save(file);
            this.listener.onQueueChanged(this.queue);
        }
        
        this.logger.exiting(this.className, "enqueue(mediaFile)", file);
        return file;
    }

    /**
     * Remove the specified item from the queue. If the item was already removed, the
     * operation has no effect.
     * 
     * @param queueItem The item to remove from the play queue.
     * 
     * @return The item that was removed, or {@code null} if it was not queued.
     */
    public final QueueItem dequeue(final QueueItem queueItem) {
        Checks.checkNotNull("queueItem", queueItem);
        this.logger.entering(this.className, "dequeue(queueItem)", queueItem);

        QueueItem removedItem = null;
        // Removal uses equals on QueueItem. currentItem and currentIndex are not adjusted here;
        // the strategies handle a current item that is no longer queued.
        if (this.queue.remove(queueItem)) {
            this.history.removeAll(Collections.singleton(queueItem));
            this.database.delete(queueItem);
            removedItem = queueItem;
        }

        // The listener is notified even when the item was not queued.
        this.listener.onQueueChanged(this.queue);

        this.logger.exiting(this.className, "dequeue(queueItem)", removedItem);
        return removedItem;
    }

    /**
     * Select the item to put as current, as chosen by the active play order
     * strategy.
     * 
     * @return The selected item or {@code null} if none are selected.
     */
    public final QueueItem selectItem() {
        this.logger.entering(this.className, "selectItem()");

        final QueueItem current = this.strategy.chooseItem();
        if (current != null) {
            // History grows here without trimming; only next trims.
            this.history.add(current);
        }

        this.logger.exiting(this.className, "selectItem()");
        return current;
    }

    /**
     * Move to the previous item. The most recent history entry is dropped first.
     * 
     * @param currentItem The current item to work from.
     * 
     * @return The previous item or {@code null} if there is none.
     */
    public final QueueItem previous(final QueueItem currentItem) {
        this.logger.entering(this.className, "previous()");

        // The newest entry is dropped before asking the strategy, so ShuffleStrategy sees the one
        // before it. Example: history [A, B, C] while C plays gives B, and the history becomes [A,
        // B].
        if (this.history.size() > 0) {
            this.history.remove(this.history.size() - 1);
        }
        
        final QueueItem result = this.strategy.choosePrevious(currentItem);

        this.logger.exiting(this.className, "previous()", result);
        return result;
    }
    /**
     * Move to the next item. The recent history has limited size.
     * 
     * @param currentItem The current item to work from.
     * 
     * @return The next item or {@code null} if there is none.
     */
    public final QueueItem next(final QueueItem currentItem) {
        this.logger.entering(this.className, "next()");

        final QueueItem item = this.strategy.chooseNext(currentItem);
        if (item != null) {
            this.history.add(item);
        }

        // Trim history down to the most recent HISTORY_LIMIT items
        if (this.history.size() > HISTORY_LIMIT + 5) {
            final int delta = this.history.size() - HISTORY_LIMIT;
            for (int index = delta; index < this.history.size(); index++) {
                this.history.set(index - delta, this.history.get(index));
            }
            final int last = this.history.size() - 1;
            // Removing from the end avoids shifting the remaining ArrayList elements on each
            // removal.
            for (int index = last; index > last - delta; index--) {
                this.history.remove(index);
            }
        }

        this.logger.exiting(this.className, "next()");
        return item;
    }

    /**
     * Resets visited state for all items in the queue.
     */
    public final void forgetPlayHistory() {
        this.logger.entering(this.className, "forgetPlayHistory()");
        // Only the played flags and the position are reset; the history list is kept.
        for (final QueueItem item : this.queue) {
            item.setPlayed(false);
        }
        this.currentItem = null;
        this.currentIndex = NO_INDEX;
        this.logger.exiting(this.className, "forgetPlayHistory()");
    }

    /**
     * Moves the current playback position to the specified (enqueued) media
     * item. The item must be in the queue.
     * 
     * @param queueItem The target of play.
     * 
     * @return The index in the list of the target.
     */
    public final int moveTo(final QueueItem queueItem) {
        Checks.checkNotNull("queueItem", queueItem);
        this.logger.entering(this.className, "moveTo(queueItem)", queueItem);

        final int index = this.queue.indexOf(queueItem);
        // The item must be queued (index 0 or more) before the position changes.
        Binder2.checkTrue(null, index >= 0);

        this.currentIndex = index;
        this.currentItem = queueItem;

        // Added to history without trimming.
        this.history.add(this.currentItem);

        this.logger.exiting(this.className, "moveTo(queueItem)", index);
        return index;
    }

    /**
     * Moves the current playback position in the queue to the specified data
     * item index.
     * 
     * @param index The target of play.
     * 
     * @return The item at the given index.
     */
    public final QueueItem moveTo(int index) {
        Checks.checkNonNegative("index", index, -1);
        // Valid indexes are 0..size-1, so on an empty queue no index is accepted.
        Checks.checkLessThan("index", index, this.queue.size());
        this.logger.entering(this.className, "moveTo(index)", index);

        this.currentIndex = index;
        this.currentItem = this.queue.get(this.currentIndex);

        this.history.add(this.currentItem);

        this.logger.exiting(this.className, "moveTo(index)", this.currentItem);
        return this.currentItem;
    }

    /**
     * Clears/flushes the queue.
     * 
     * @return The previous number of items in the queue.
     */
    public final int clearQueue() {
        this.logger.entering(this.className, "clearQueue()");

        final int old = internalClearQueue();

        this.logger.exiting(this.className, "clearQueue()");
        return old;
    }

    /**
     * Internal variant used.
     * 
     * @return The previous number of items in the queue.
     */
    protected final int internalClearQueue() {
        this.logger.entering(this.className, "internalClearQueue()");

        final int removed = this.queue.size();

        // The database delete gets the same list object that clear empties next, so it must run
        // first. The listener is told only when something was removed.
        if (!this.queue.isEmpty()) {
            this.database.delete(this.queue);
            this.queue.clear();
            // Notify the world
            this.listener.onQueueChanged(this.queue);
        }

        // Position and history are reset even when the queue was already empty.
        this.currentItem = null;
        this.currentIndex = NO_INDEX;

        this.history.clear();

        this.logger.exiting(this.className, "internalClearQueue()", removed);
        return removed;
    }

    /**
     * Return the actual queue.
     * 
     * @return The queue.
     */
    public final List<QueueItem> getQueue() {
        // Returns the live list. Changes made through it skip the database and the listener.
        return this.queue;
    }
    
    /**
     * Access to the current shuffle mode.
     * 
     * @return The shuffle mode.
     */
    public final ShuffleMode getShuffleMode() {
        return this.shuffleMode;
    }
}
