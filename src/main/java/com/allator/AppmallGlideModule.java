package com.allator;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Модуль Glide приложения: по нему процессор аннотаций создает GlideApp
 */
@GlideModule
public final class AppmallGlideModule extends AppGlideModule {
}
