package app.health

class DataSourceFactory {

    /**
     * Any other string, including an unknown or misspelled one, gets DoubleHealthDataFormatter,
     * which ignores localDataSource.
     */
    fun createDataSource(dataSource: String, localDataSource: LocalHealthDataSource): HealthDataFormatter {
        return if (dataSource == "apple") {
            NativeDataFormatter(localDataSource)
        } else if (dataSource == "google_sdk") {
            NativeDataFormatter(localDataSource)
        } else {
            DoubleHealthDataFormatter()
        }
    }
}
