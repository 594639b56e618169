package net.privozo.json;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class JsonMapTest {

    @Test
    public void writesEscapedNestedJson() {
        JsonMap item = JsonMap.create("type", "Sample");
        item.put("label", "say \"hi\"\\\n\t</script>\u0001");
        item.put("n", 3);
        item.put("x", 2.5);
        item.put("ok", true);
        item.put("none", null);
        item.put("list", Arrays.asList(1, "a", JsonMap.create("k", new int[] {1, 2})));
        item.put("code", (UnquotedString) () -> "Kind.A");
        item.put("day", java.sql.Date.valueOf("2020-01-02"));
        assertEquals("{\"type\":\"Sample\",\"label\":\"say \\\"hi\\\"\\\\\\n\\t<\\/script>\\u0001\",\"n\":3,\"x\":2.5,"
                + "\"ok\":true,\"none\":null,\"list\":[1,\"a\",{\"k\":[1,2]}],\"code\":Kind.A,\"day\":\"2020-01-02\"}",
                item.toJsonString());
    }
}
