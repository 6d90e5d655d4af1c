package com.sellaria.mokhalfaty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The fines of the PayFines details page. Its table's first row names the columns in th cells,
 * and every row of td cells after it is one fine.
 */
public class FinesContent implements Serializable {

    /** The fines in page order. */
    public List<FineItem> ITEMS = new ArrayList<>();

    /** The fines by id. */
    public Map<String, FineItem> ITEM_MAP = new HashMap<>();

    public FinesContent(Document document) {
        Elements rows = document.select("table tr");
        Elements headers = rows.select("th");
        for (Element row : rows) {
            Elements cells = row.select("td");
            if (cells.isEmpty()) {
                continue;
            }
            StringBuilder content = new StringBuilder();
            StringBuilder details = new StringBuilder();
            for (int i = 0; i < cells.size(); i++) {
                String header = i < headers.size() ? headers.get(i).text() : "";
                String cell = cells.get(i).text();
                content.append(i == 0 ? "" : " - ").append(cell);
                details.append(header).append(": ").append(cell).append('\n');
            }
            FineItem item = new FineItem(String.valueOf(ITEMS.size() + 1), content.toString(),
                    details.toString().trim());
            ITEMS.add(item);
            ITEM_MAP.put(item.id, item);
        }
    }

    /**
     * One fine: content is its line in a list, details each column with its header.
     */
    public static class FineItem implements Serializable {
        public final String id;
        public final String content;
        public final String details;

        public FineItem(String id, String content, String details) {
            this.id = id;
            this.content = content;
            this.details = details;
        }

        @Override
        public String toString() {
            return content;
        }
    }
}
