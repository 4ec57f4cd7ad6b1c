package app.chat.callbacks

// The list gatherer of the picture and video viewers, under the package the collectors name it in.
typealias ListCompiler = lists.ListCompiler
