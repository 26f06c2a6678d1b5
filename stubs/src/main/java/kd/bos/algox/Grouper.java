// Stand-in for the kd.bos platform: a data set grouped by key columns, awaiting a reduce function.
package kd.bos.algox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Grouper {
    private final DataSetX source;
    private final int[] keyIndexes;

    Grouper(DataSetX source, int[] keyIndexes) {
        this.source = source;
        this.keyIndexes = keyIndexes;
    }

    /**
     * Groups keep the order in which their keys first appear. As on the platform, the function runs on a
     * serialized copy of itself, so state it gathers does not leak back to the caller's instance.
     */
    public DataSetX reduceGroup(GroupReduceFunction function) {
        Map<List<Object>, List<RowX>> groups = new LinkedHashMap<>();
        for (Object[] row : JobSession.copy(source.rows())) {
            Object[] key = new Object[keyIndexes.length];
            for (int i = 0; i < keyIndexes.length; i++) {
                key[i] = row[keyIndexes[i]];
            }
            groups.computeIfAbsent(Arrays.asList(key), k -> new ArrayList<>()).add(new RowX(row));
        }
        GroupReduceFunction worker = copyOf(function);
        List<Object[]> result = new ArrayList<>();
        Collector collector = row -> result.add(row.values().clone());
        for (List<RowX> group : groups.values()) {
            worker.reduce(group, collector);
        }
        return new DataSetX(worker.getResultRowMeta(), result);
    }

    private static GroupReduceFunction copyOf(GroupReduceFunction function) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(function);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (GroupReduceFunction) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("reduce function cannot be shipped: " + e, e);
        }
    }
}
