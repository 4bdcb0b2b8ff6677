package br.com.solbeno.toolbox.stream;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Eager stand-in for java.util.stream, which the platform lacks; keeps the collection's order.
 */
public class Stream<T> {
	private final List<T> items;

	public Stream(Collection<? extends T> collection) {
		// Copies the collection, so later changes to it do not reach this stream.
		items = new ArrayList<>(collection);
	}

	/**
	 * Applies the mapper to every item right away, not lazily. An exception stops the mapping at
	 * that item.
	 */
	public <R> Stream<R> map(Function<? super T, ? extends R> mapper) {
		List<R> mapped = new ArrayList<>();
		for (T item : items) {
			mapped.add(mapper.apply(item));
		}
		return new Stream<>(mapped);
	}

	public <R> Stream<R> flatMap(Function<? super T, Stream<? extends R>> mapper) {
		List<R> mapped = new ArrayList<>();
		for (T item : items) {
			// Reads the inner stream's private list directly, which works because it is the same
			// class.
			mapped.addAll(mapper.apply(item).items);
		}
		return new Stream<>(mapped);
	}

	public void forEach(Consumer<? super T> action) {
		for (T item : items) {
			action.accept(item);
		}
	}

	/**
	 * The collector gets all items at once, see Collectors.
	 */
	public <R> R collect(Function<? super List<T>, R> collector) {
		// Hands over the internal list itself, so a collector that changes it changes this stream.
		// toList copies it.
		return collector.apply(items);
	}
}
