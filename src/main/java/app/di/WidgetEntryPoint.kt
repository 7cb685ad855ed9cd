/*
 * Lets code that Hilt does not inject fetch the singleton WidgetRepository from the application
 * component.
 */
package app.di

import app.repository.WidgetRepository

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface WidgetEntryPoint {
    fun widgetRepository(): WidgetRepository
}
