-- The SDK's Lua error handler: main runs its work under xpcall with this chunk, which reports
-- the message with a traceback through Common.reportError.
local message = ...
Common.reportError(tostring(message) .. '\n' .. debug.traceback())
