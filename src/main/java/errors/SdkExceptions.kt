package errors

class InitException(message: String, cause: Throwable) : Exception(message, cause)

class NotInitializedException : IllegalStateException("SDK is not initialized or authenticated.")

class NetworkException(message: String) : Exception(message)

class ServerException(message: String) : Exception(message)

/**
 * A failure of a user's data source: its authorisation, its kind or its server state.
 */
open class DataSourceException(message: String) : Exception(message)

class AuthFailedException(message: String) : DataSourceException(message)

class IllegalDataSourceException(message: String) : DataSourceException(message)

class BamException : DataSourceException("The data source failed to process the request.")

class NoDataSourceException : DataSourceException("The user has no data source.")
