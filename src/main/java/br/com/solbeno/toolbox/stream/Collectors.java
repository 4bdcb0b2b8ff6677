/*
 * Functions for the toolbox Stream.collect, which passes the whole item list: toList copies it,
 * and joining puts the separator only between items, giving "" for an empty list.
 */
package br.com.solbeno.toolbox.stream;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class Collectors {
	public static <T> Function<List<T>, List<T>> toList() {
		return items -> new ArrayList<>(items);
	}

	public static Function<List<? extends CharSequence>, String> joining(String separator) {
		return items -> {
			StringBuilder joined = new StringBuilder();
			for (int i = 0; i < items.size(); i++) {
				if (i > 0) {
					joined.append(separator);
				}
				joined.append(items.get(i));
			}
			return joined.toString();
		};
	}
}
