package com.bumptech.glide;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bumptech.glide.module.GlideModule;

import org.junit.Test;

/** The manifest's module parser: a named GlideModule class comes back made. */
public class ModuleParserTest {

    public static class Module implements GlideModule {
        @Override
        public void applyOptions(Context context, GlideBuilder builder) {
        }

        @Override
        public void registerComponents(Context context, Glide glide, Registry registry) {
        }
    }

    @Test
    public void aNamedModuleClassIsMadeAndReturned() {
        assertTrue(d_2.v(Module.class.getName()) instanceof Module);
    }
}
