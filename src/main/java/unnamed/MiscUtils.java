/*
 * Static helpers of four kinds: point hit-tests against a shape or an ellipse, a floor-style
 * binary search over a keyed sorted array, keeping a periodic backup job in line with stored
 * preferences, and two recursive converters that build JSON tree values from plain Java objects or
 * from typed entities. Both converters pass strings through JsonConfig.transformer only when
 * JsonConfig.enabled is set, and both report unsupported input through LogUtils.reportError and
 * return null.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Path;
import android.graphics.RectF;

import de.lorleren.android.noteeverything.worker.BackupWorker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class MiscUtils {
    public static PlatformScrollConstants sharedInstance;

    /**
     * Treats the point as a 0.01-wide square centred on it, combines that square with the shape
     * under operation 1 into a second pooled holder, and returns whether the result path is
     * non-empty. For x = 1, y = 2 the square spans 0.995 to 1.005 by 1.995 to 2.005.
     */
    public static final boolean rectIntersectsShape(float x, float y, ShapeHolder shape) {
        float left = x - 0.005F;
        float top = y - 0.005F;
        float right = x + 0.005F;
        float bottom = y + 0.005F;
        ShapeHolder probe = ShapeFactory.obtain();
        if (Float.isNaN(left) || Float.isNaN(top) || Float.isNaN(right) || Float.isNaN(bottom)) {
            ShapeFactory.invalidArgument("Invalid rectangle, make sure no value is NaN");
        }

        RectF rect = probe.rect;
        // A pooled holder may come without a rectangle, so one is created and left on the holder
        // for reuse.
        if (rect == null) {
            rect = new RectF();
            probe.rect = rect;
        }

        rect.set(left, top, right, bottom);
        Path path = probe.path;
        path.addRect(probe.rect, Path.Direction.CCW);
        ShapeHolder intersection = ShapeFactory.obtain();
        intersection.combine(shape, probe, 1);
        boolean empty = intersection.path.isEmpty();
        intersection.release();
        probe.release();
        return !empty;
    }

    /**
     * Keeps the unique "autoBackup" job in line with preferences. If backups are enabled and no
     * job exists, or force is true even with backups off, it enqueues a job repeating every 1 day
     * (mode "0") or 7 days (any other mode), with its first run at the next chosen time. If
     * backups are off and a job exists, it cancels that job by name. Enabled, with a job present
     * and no force, changes nothing.
     */
    public static void scheduleAutoBackup(Context context, boolean force) {
        WorkManagerHelper workManager = WorkManagerHelper.getInstance(context);
        SharedPreferences preferences = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), 0);
        boolean enabled = preferences.getBoolean("automatic_backup", true);
        boolean scheduled = WorkTagUtils.hasWork(workManager, "autoBackup");
        if (enabled && !scheduled || force) {
            long repeatDays = ObjectUtils.areEqual(preferences.getString("auto_backup_schedule_mode", "0"), "0") ? 1L : 7L;
            WorkBuilder builder = new PeriodicWorkBuilder(BackupWorker.class, repeatDays);
            builder.tags.add("autoBackup");
            long now = System.currentTimeMillis();
            String scheduleMode = preferences.getString("auto_backup_schedule_mode", "0");
            // The default from the deprecated Date constructor is 21:00 local time; only its hour
            // and minute are read below.
            long backupTime = preferences.getLong("automatic_backup_time", (new Date(0, 0, 0, 21, 0)).getTime());
            String weekday = preferences.getString("auto_backup_weekday", "1");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(backupTime);
            // Calendar fields 11, 12, 7 and 5 are HOUR_OF_DAY, MINUTE, DAY_OF_WEEK and
            // DAY_OF_MONTH.
            int hour = calendar.get(11);
            int minute = calendar.get(12);
            calendar.setTimeInMillis(now);
            calendar.set(11, hour);
            calendar.set(12, minute);
            // Daily mode takes the next future run at the chosen time, weekly mode also waits for the chosen weekday.
            if (!ObjectUtils.areEqual(scheduleMode, "0")) {
                // The weekday is compared as DAY_OF_WEEK text, so "1" is Sunday. For example, on
                // Monday at 22:00 with a 21:00 setting and weekday "1", the loop steps six days to
                // Sunday 21:00; a matching day whose time has already passed is skipped too.
                while (calendar.getTimeInMillis() <= now
                        || !ObjectUtils.areEqual(String.valueOf(calendar.get(7)), weekday)) {
                    calendar.add(5, 1);
                }
            } else if (calendar.getTimeInMillis() <= now) {
                // For example, at 22:00 with a 21:00 setting the first run is tomorrow at 21:00;
                // at 20:00 it stays today.
                calendar.add(5, 1);
            }

            long firstRunTime = calendar.getTimeInMillis();
            if (firstRunTime != Long.MAX_VALUE) {
                WorkSpecification spec = builder.workSpec;
                spec.scheduleOverrideTime = firstRunTime;
                spec.overrideState = 1;
                Map inputValues = new LinkedHashMap();
                inputValues.put("automaticBackup", Boolean.TRUE);
                InputData inputData = new InputData(inputValues);
                WorkDataUtils.validate(inputData);
                builder.workSpec.inputData = inputData;
                // Enqueued under the same unique name that hasWork checks and the cancel path
                // uses.
                workManager.enqueueUnique("autoBackup", (WorkRequestData) builder.build());
                return;
            }

            LogUtils.reportError("Cannot set Long.MAX_VALUE as the schedule override time");
            return;
        }

        if (!enabled && scheduled) {
            // Cancellation is launched on the work manager's serial executor and traced under the
            // CancelWorkByName_autoBackup label.
            PlatformHelper tracer = (PlatformHelper) workManager.configuration.tracer;
            RawWorkInputMerger executor = (RawWorkInputMerger) workManager.taskExecutor.serialExecutor;
            WorkEnqueuer.launch(tracer, "CancelWorkByName_autoBackup", executor,
                    new SwitchRunnable2("autoBackup", workManager, (byte) 4));
        }
    }

    /**
     * Recursively maps plain Java values to JSON tree nodes: null gives NULL_VALUE; Double, Long
     * and Integer all become numbers held as Double; maps become objects and lists become arrays.
     * Any other type, such as Float or an array, is reported and yields null. For example, {"n":
     * 3} gives an object whose "n" is the number 3.0.
     */
    public static JsonTreeValue wrapValue(Object value) {
        if (value == null) {
            return JsonTreeValue.NULL_VALUE;
        }

        if (value instanceof String) {
            String processedValue = JsonConfig.enabled ? (String) JsonConfig.transformer.apply((String) value) : (String) value;
            return new JsonString(processedValue);
        }

        if (value instanceof Double) {
            Double doubleValue = (Double) value;
            return new JsonNumber(doubleValue);
        }

        if (value instanceof Long) {
            Double doubleValue = ((Long) value).doubleValue();
            return new JsonNumber(doubleValue);
        }

        if (value instanceof Integer) {
            Double doubleValue = ((Integer) value).doubleValue();
            return new JsonNumber(doubleValue);
        }

        if (value instanceof Boolean) {
            Boolean boolValue = (Boolean) value;
            return new JsonBoolean(boolValue);
        }

        if (value instanceof Map) {
            JsonTreeObject jsonObject = new JsonTreeObject();
            Map<?, ?> map = (Map<?, ?>) value;

            for (Object key : map.keySet()) {
                JsonTreeValue jsonValue = wrapValue(map.get(key));
                // Entries with a null key are skipped after their value is converted; other keys
                // go in by toString, so 1 and "1" both give the name "1".
                if (key != null) {
                    String processedKey = key instanceof String ? (String) key : key.toString();
                    jsonObject.put(processedKey, jsonValue);
                }
            }

            return jsonObject;
        }

        if (value instanceof List) {
            JsonTreeArray jsonArray = new JsonTreeArray();
            List<?> list = (List<?>) value;

            for (Object item : list) {
                JsonTreeValue jsonValue = wrapValue(item);
                jsonArray.set(jsonArray.size(), jsonValue);
            }

            return jsonArray;
        }

        LogUtils.reportError("Invalid value type");
        return null;
    }

    /**
     * Chooses by getType(): 2 is a string, 3 a number, 4 a boolean and 5 a named list whose items
     * are converted recursively; any other type is reported and gives null. A null entity,
     * including a null list item, gives ABSENT_VALUE. A string entity without a string gives
     * DEFAULT_STRING, while a number or boolean entity without a value still gives a node wrapping
     * null. For example, type 5 with two type-2 children gives a JsonEntityValue holding the
     * entity's name and two strings.
     */
    public static JsonTreeValue convertEntity(JsonEntity entity) {
        if (entity == null) {
            return JsonTreeValue.ABSENT_VALUE;
        }
        int type = entity.getType();

        if (type - 1 != 1) {
            if (type - 1 == 2) {
                if (entity.hasNumber()) {
                    return new JsonNumber(entity.getNumber());
                }

                return new JsonNumber(null);
            }

            if (type - 1 == 3) {
                if (entity.hasBoolean()) {
                    Boolean value = entity.getBoolean();
                    return new JsonBoolean(value);
                }

                return new JsonBoolean(null);
            }

            if (type - 1 != 4) {
                LogUtils.reportError("Unknown type found. Cannot convert entity");
                return null;
            }

            List<JsonEntity> value = entity.getItems();

            ArrayList<JsonTreeValue> arrayList = new ArrayList<>();
            for (JsonEntity nextValue : value) {
                JsonTreeValue result = convertEntity(nextValue);
                arrayList.add(result);
            }

            String key = entity.getName();
            return new JsonEntityValue(key, arrayList);
        } else {
            if (entity.hasString()) {
                String inputString = entity.getString();
                String convertedString;

                if (!JsonConfig.enabled) {
                    convertedString = inputString;
                } else {
                    convertedString = (String) JsonConfig.transformer.apply(inputString);
                }

                return new JsonString(convertedString);
            } else {
                return JsonTreeValue.DEFAULT_STRING;
            }
        }
    }

    /**
     * Checks (dx/rx)² + (dy/ry)² ≤ 1, so points on the boundary count as inside. For example,
     * centre 0,0 with radii 2 and 1 and point 1,0.5 gives 0.25 + 0.25 = 0.5, which is inside. A
     * zero radius makes its term infinite or NaN, so the result is then always false.
     */
    public static final boolean isInsideEllipse(float x, float y, float centerX, float centerY, long radii) {
        float dx = x - centerX;
        float dy = y - centerY;
        // The radii are packed as two float bit patterns: x in the high half, y in the low half.
        float radiusX = Float.intBitsToFloat((int) (radii >> 32));
        float radiusY = Float.intBitsToFloat((int) (4294967295L & radii));
        return dy * dy / (radiusY * radiusY) + dx * dx / (radiusX * radiusX) <= 1.0F;
    }

    /**
     * Returns an exact match, or else the last smaller entry. For example, keys 10, 20, 30 with
     * key 25 give index 1, and key 35 gives 2. A key below every entry, and an empty array, both
     * give 0, so callers must check the entry found.
     */
    public static final int findIndexForKey(int key, SortedArray array) {
        int high = array.size - 1;
        int low = 0;

        // Binary search for the last entry whose key is not greater than the given key.
        while (low < high) {
            // Written as low + (high - low) / 2 so the midpoint cannot overflow int.
            int mid = (high - low) / 2 + low;
            Object[] items = array.items;
            int midKey = ((ArrayEntry) items[mid]).key;
            if (midKey == key) {
                return mid;
            }

            if (midKey >= key) {
                high = mid - 1;
                continue;
            }

            low = mid + 1;
            // After low moves up, a next key above the target makes mid the floor, so the search
            // stops early.
            if (key < ((ArrayEntry) items[low]).key) {
                return mid;
            }
        }

        return low;
    }
}
