package dhq__.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A utility class that helps partition a larger list into smaller partitions of a given size
 * while maintaining the order of elements.
 */
public class ListPartitioner {
    /**
     * Splits the given list into consecutive unmodifiable partitions of the given size,
     * keeping the order of the larger list. The last partition may be smaller.
     */
    public static <E> List<List<E>> partition(List<E> list, int partitionSize) {
        // Partition count is the ceiling of size / partitionSize, e.g. 10 elements with size 3
        // give 3 + 1 = 4 partitions. A zero size divides by zero, and an empty list yields no
        // partitions.
        int totalPartitions = list.size() / partitionSize + (list.size() % partitionSize == 0 ? 0 : 1);
        List<List<E>> partitions = new ArrayList<>(totalPartitions);

        for (int i = 0; i < totalPartitions; i++) {
            int fromIndex = i * partitionSize;
            int toIndex = fromIndex + partitionSize;
                // Clamps the final partition to the list end, so 10 elements in threes end with
                // subList(9, 10).
                if (toIndex >= list.size()) {
                    toIndex = list.size();
                }
            // Partitions are views over the given list, so they reflect later writes to it.
            partitions.add(Collections.unmodifiableList(list.subList(fromIndex, toIndex)));
        }
        return Collections.unmodifiableList(partitions);
    }
}
