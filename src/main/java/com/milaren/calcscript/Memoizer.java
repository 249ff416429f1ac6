/*
 * Caches parse results per key as futures, so concurrent and later requests for the same key share
 * one stored result instead of reparsing. parseScriptLater hands the work to an internal thread
 * pool and returns at once, while parseScript runs the parse in the calling thread when its task
 * is the one stored and otherwise waits on the stored future.
 */
package com.milaren.calcscript;

import com.milaren.calcscript.exprnodes.Expression;
import com.milaren.util.concurrent.LaunderThrowable;

import java.io.Reader;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class Memoizer implements Interpreter {

	private final ConcurrentMap<String, Future<Expression>> cache = new ConcurrentHashMap<String, Future<Expression>>();
	/**
	 * Pool size is one less than the processor count, but at least one: 8 processors give 7
	 * threads, 1 processor gives 1.
	 */
	private final ExecutorService exec = Executors.newFixedThreadPool(Math.max(Runtime.getRuntime()
			.availableProcessors() - 1, 1));
	private final Interpreter interpreter;

	public Memoizer(final Interpreter interpreter) {
		this.interpreter = interpreter;
	}

	/**
	 * Parse the script in the background. Returns immediately.
	 *
	 * @param key cache key of the script
	 * @param script the script source
	 * @return a future whose value is null if the script contains syntax errors.
	 */
	public Future<Expression> parseScriptLater(final String key, final Reader script) {
		Future<Expression> f = cache.get(key);
		if (f == null) {
			final Callable<Expression> eval = new Callable<Expression>() {
				@Override
				public Expression call() throws Exception {
					return interpreter.parseScript(key, script);
				}
			};

			final Future<Expression> ft = exec.submit(eval);
			f = cache.putIfAbsent(key, ft);
			if (f == null) {
				f = ft;
			}
		}
		return f;
	}

	@Override
	public Expression parseScript(final String key, final Reader script) throws InterruptedException {
		while (true) {
			Future<Expression> f = cache.get(key);
			if (f == null) {
				final Callable<Expression> eval = new Callable<Expression>() {
					@Override
					public Expression call() throws Exception {
						return interpreter.parseScript(key, script);
					}
				};
				final FutureTask<Expression> ft = new FutureTask<Expression>(
						eval);
				// putIfAbsent makes exactly one task the cache entry; only the thread that
				// inserted it runs it, and others block in get.
				f = cache.putIfAbsent(key, ft);
				if (f == null) {
					f = ft;
					ft.run();
				}
			}
			try {
				return f.get();
			} catch (final CancellationException e) {
				// A cancelled future is dropped, only if still mapped to this key, and the loop
				// retries with a fresh parse.
				cache.remove(key, f);
			} catch (final ExecutionException e) {
				throw LaunderThrowable.launderThrowable(e.getCause());
			}
		}
	}
}
